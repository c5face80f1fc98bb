package com.ellaza.user.api.model;

/**
 * The tasks of the catalogue.
 */
public enum enumTaskIdentification {
	continuous_landing, share, complete_info
}
