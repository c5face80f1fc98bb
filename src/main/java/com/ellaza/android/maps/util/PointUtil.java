package com.ellaza.android.maps.util;

/**
 * Turns map units (ints of 1/100000 degree) into degrees.
 */
public class PointUtil {
	/**
	 * Gives the input of CoordinateConverter.convert: {latitude, longitude} in degrees.
	 */
	public static double[] convertInputPoint(int lng, int lat) {
		return new double[] { lat / 100000.0, lng / 100000.0 };
	}

	/**
	 * Gives {longitude, latitude} in degrees.
	 */
	public static double[] toDoublePoint(int lng, int lat) {
		return new double[] { lng / 100000.0, lat / 100000.0 };
	}
}
