package com.ellaza.android.maps;

import android.graphics.Point;

import com.ellaza.map.GLMap;
import com.ellaza.map.MapPoint;

/**
 * Converts between the map view's pixels and points, as the engine shows the map now.
 */
public class Projection {
	Projection() {
	}

	public GeoPoint fromPixels(int x, int y) {
		MapPoint point = new MapPoint(0, 0);
		GLMap.screen2World(GLMapRenderer.glmap, x, y, point);
		return new GeoPoint(point);
	}

	/**
	 * Fills out, or a new Point if out is null, and returns it.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		MapPoint point = in.toMapPoint();
		GLMap.world2screen(GLMapRenderer.glmap, point.getLongitude(), point.getLatitude(), out);
		return out;
	}
}
