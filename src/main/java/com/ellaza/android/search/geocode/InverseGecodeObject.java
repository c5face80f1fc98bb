/*
 * Holds the reverse-geocode answer that HttpGetResult parses for flag 201: city and area, plus the
 * nearest POI's city, name and address.
 */
package com.ellaza.android.search.geocode;

/**
 * 类说明<br>
 * 逆地理编码结果; 城市为空表示未能查到
 *
 */
public class InverseGecodeObject {
	private String city;
	private String area;
	private String poiCity;
	private String poiName;
	private String poiAddress;

	public InverseGecodeObject(String city, String area, String poiCity, String poiName,
			String poiAddress) {
		// Values come from the same-named JSON keys; a missing key fails the whole parse.
		this.city = city;
		this.area = area;
		this.poiCity = poiCity;
		this.poiName = poiName;
		this.poiAddress = poiAddress;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getPoiCity() {
		return poiCity;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getPoiAddress() {
		return poiAddress;
	}
}
