package com.ellaza.user.api.model;

/**
 * How bad a reported situation is.
 */
public enum enumReportDescription {
	unknown, light, heavy
}
