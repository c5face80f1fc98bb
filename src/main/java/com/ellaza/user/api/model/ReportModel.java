/*
 * Holds a road report to be sent: who made it, its identification, its description and its place.
 * Latitude and longitude are boxed Doubles, so they stay null until they are set.
 */
package com.ellaza.user.api.model;

import com.ellaza.user.internal.BaseModel;

/**
 * A road report at a place.
 */
public class ReportModel extends BaseModel {
	private String user_id;
	private enumReportIdentification identification;
	/**
	 * Until setDescription is called, getDescription returns unknown rather than null.
	 */
	private enumReportDescription description = enumReportDescription.unknown;
	private Double lat;
	private Double lon;

	public void setUserId(String userId) {
		user_id = userId;
	}

	public void setIdentification(enumReportIdentification identification) {
		this.identification = identification;
	}

	public enumReportDescription getDescription() {
		return description;
	}

	public void setDescription(enumReportDescription description) {
		this.description = description;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}
}
