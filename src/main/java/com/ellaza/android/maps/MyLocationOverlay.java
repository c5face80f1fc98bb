/*
 * Draws a dot for the device's location over a MapView. onLocationChanged stores the newest fix
 * and asks the view to redraw, and draw converts that fix to pixels through the view's Projection
 * each time the overlays are drawn. Nothing is drawn until a first location arrives.
 */
package com.ellaza.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Draws a dot at the last location it was given, in the map's coordinates.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final Context context;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location location;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		paint.setColor(0xFF2E7BE6);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		// postInvalidate works from any thread, so the redraw is queued even when the fix arrives
		// off the main thread.
		mapView.postInvalidate();
	}

	/**
	 * True while the device has a location provider switched on.
	 */
	public boolean isMyLocationEnabled() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (location != null && !shadow) {
			// Degrees become the 1E6 integers GeoPoint takes, truncated toward zero: a latitude of
			// 39.9 becomes 39900000.
			Point pt = mapView.getProjection().toPixels(
					new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)), null);
			canvas.drawCircle(pt.x, pt.y, 6 * context.getResources().getDisplayMetrics().density, paint);
		}
	}
}
