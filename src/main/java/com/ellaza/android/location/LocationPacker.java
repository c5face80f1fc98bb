/*
 * Turns a pushed position into a Location whose provider is "push".
 */
package com.ellaza.android.location;

import android.location.Location;
import android.os.Bundle;

import java.util.Vector;

/**
 * 把推送消息中的位置（PushNotifier解析的 [header], {"经度,纬度", 精度, 城市, 地址}）打包成Location，
 * 城市与地址放在extras的"city"和"address"中。
 */
public class LocationPacker {

	public static Location pack(Vector<String[]> loc) {
		if (loc == null || loc.isEmpty()) {
			return null;
		}
		// Only the last entry is used.
		String[] address = loc.lastElement();
		Location location = new Location("push");
		String[] lngLat = address[0].split(",");
		// Text with no single comma leaves latitude and longitude at 0.
		if (lngLat.length == 2) {
			location.setLongitude(Double.parseDouble(lngLat[0]));
			location.setLatitude(Double.parseDouble(lngLat[1]));
		}
		// A malformed number throws NumberFormatException; the entry must hold at least four
		// strings.
		if (address[1] != null) {
			location.setAccuracy(Float.parseFloat(address[1]));
		}
		Bundle b = new Bundle();
		b.putString("city", address[2]);
		b.putString("address", address[3]);
		location.setExtras(b);
		return location;
	}
}
