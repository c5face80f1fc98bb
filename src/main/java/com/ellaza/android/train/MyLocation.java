/*
 * Screens location fixes before the base MyLocationOverlay sees them, and only while my-location
 * is enabled. Fixes from the network provider are dropped. Gps fixes have their coordinates passed
 * through MapPoint and GeoPoint, written back and reported to the activity. Fixes from other
 * providers pass on unchanged.
 */
package com.ellaza.android.train;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.Location;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.MyLocationOverlay;
import com.ellaza.map.MapPoint;

public class MyLocation extends MyLocationOverlay {

	private ActivityInterface mActivityInterface = null;
	private Context mContext;

	public MyLocation(Context context, MapView mapView,
			ActivityInterface aif) {
		super(context, mapView);
		mContext = context;
		mActivityInterface = aif;
	}

	@Override
	public void onLocationChanged(Location loc) {
		if (loc != null) {
			if (isMyLocationEnabled()) {
				// The network check is case-sensitive, while the gps check ignores case.
				if ("network".equals(loc.getProvider())) {
					return;
				}
				if ("gps".equalsIgnoreCase(loc.getProvider())) {
					double lat = loc.getLatitude();
					double lon = loc.getLongitude();

					double[] dd = parseGps(lat, lon);

					// The Location is changed in place, so both the activity and the base overlay
					// receive the adjusted coordinates.
					loc.setLatitude(dd[0]);
					loc.setLongitude(dd[1]);
					
					mActivityInterface.onLocationChangedFromOverlay(loc);
				}
				super.onLocationChanged(loc);
			}
		}
	}

	private double[] parseGps(double lat, double lon) {

		double[] dlls = new double[2];

		GeoPoint geoPoint = new GeoPoint(new MapPoint(lat, lon,
				PendingIntent.getBroadcast(mContext, 0, new Intent(), 0)));

		// Microdegrees back to degrees, e.g. 39900000 becomes 39.9.
		dlls[0] = geoPoint.getLatitudeE6() / 1E6;
		dlls[1] = geoPoint.getLongitudeE6() / 1E6;

		return dlls;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
	}

}
