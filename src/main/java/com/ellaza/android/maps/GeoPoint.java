package com.ellaza.android.maps;

import com.ellaza.map.MapPoint;

/**
 * A point in micro-degrees (E6), latitude first, in the map's coordinate system.
 */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	/**
	 * From map units (1/100000 degree).
	 */
	public GeoPoint(MapPoint point) {
		this(point.getLatitude() * 10, point.getLongitude() * 10);
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	MapPoint toMapPoint() {
		return new MapPoint(latitudeE6 / 10, longitudeE6 / 10);
	}
}
