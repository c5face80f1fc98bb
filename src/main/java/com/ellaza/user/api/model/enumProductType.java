package com.ellaza.user.api.model;

/**
 * The product a login is made from.
 */
public enum enumProductType {
	android_bus, android_navi, android_accompany
}
