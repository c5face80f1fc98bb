package com.ellaza.android.maps;

import android.graphics.Paint;

import com.ellaza.android.maps.vector.GLOverlay;

import java.util.Vector;

/**
 * A line through points, drawn by the engine once its overlay is added to the map
 * (GLOverlayManager).
 */
public class PolylineItem {
	private final GLOverlay overlay;

	/**
	 * The line takes the color and stroke width of paints[0], and is dashed if that paint has a
	 * path effect.
	 */
	public PolylineItem(Vector<GeoPoint> points, Paint[] paints) {
		int[] lngLats = new int[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			lngLats[2 * i] = points.get(i).getLongitudeE6() / 10;
			lngLats[2 * i + 1] = points.get(i).getLatitudeE6() / 10;
		}
		Paint paint = paints[0];
		overlay = new GLOverlay(lngLats, paint.getColor(), paint.getStrokeWidth(), paint.getPathEffect() != null);
	}

	public GLOverlay getOverlay() {
		return overlay;
	}
}
