/*
 * Holds one POI search hit: a name, an address and a position in integer degrees scaled by 1e5,
 * plus the total hit count of the search it came from, all set once in the constructor and only
 * read afterwards.
 */
package com.ellaza.android.search.poi;

/**
 * 类说明<br>
 * POI检索结果
 *
 */
public class POIObject {
	private String name;
	private String address;
	/**
	 * Scaled by 1e5, so 39.90923 degrees is stored as 3990923.
	 */
	private int lat;
	private int lon;
	private int totalCount;

	/**
	 * @param lat 纬度(1e5)
	 * @param lon 经度(1e5)
	 * @param totalCount 本次检索的结果总数
	 */
	public POIObject(String name, String address, int lat, int lon, int totalCount) {
		this.name = name;
		this.address = address;
		this.lat = lat;
		this.lon = lon;
		this.totalCount = totalCount;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getLat() {
		return lat;
	}

	public int getLon() {
		return lon;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
