package com.ellaza.user.api.model;

/**
 * Whether a third-party account is bound on this device.
 */
public enum enumBindStatus {
	bind, unbind
}
