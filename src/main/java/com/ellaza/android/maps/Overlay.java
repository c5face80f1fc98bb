package com.ellaza.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A layer of a MapView, drawn over the map, that gets the map's touches and taps.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Returning true keeps the event from the map and the overlays below.
	 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/**
	 * A tap on the map at p; returning true keeps it from the overlays below.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
