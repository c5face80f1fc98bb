package com.ellaza.user.api.model;

/**
 * Third-party platforms an account can be bound to.
 */
public enum enumBindType {
	weibo, qq
}
