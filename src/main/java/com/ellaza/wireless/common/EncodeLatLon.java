/*
 * Converts a longitude and latitude pair to and from a pair of text codes, with each coordinate
 * carried as a whole number of 1/100000 degree.
 */
package com.ellaza.wireless.common;

import com.ellaza.android.search.util.Tools;

/**
 * 经纬度与代码互相转换：各坐标取1/100000度的整数，用字母表编码（见Tools.getEncryptNum）。
 */
public class EncodeLatLon {

	/**
	 * Rounds first, so a longitude of 116.3916 becomes 11639160 before Tools encodes it.
	 */
	public static String[] encode(double lon, double lat) {
		return new String[] { Tools.getEncryptNum((int) Math.round(lon * 100000)),
				Tools.getEncryptNum((int) Math.round(lat * 100000)) };
	}

	/** "经度代码,纬度代码" 解码为 {经度, 纬度}；无法识别的部分为 -0.00001 */
	public static double[] decodeLonLat(String code) {
		String[] parts = code.split(",");
		return new double[] { Tools.getLocationNum(parts[0]) / 100000.0,
				Tools.getLocationNum(parts[1]) / 100000.0 };
	}
}
