package com.ellaza.user.api.model;

/**
 * Kinds of road report.
 */
public enum enumReportIdentification {
	traffic_jam, accident
}
