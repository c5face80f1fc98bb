package com.ellaza.android.maps.vector;

/**
 * A line drawn by the map engine. handleObject is its native object, 0 once removed.
 */
public class GLOverlay {
	public long handleObject;

	/**
	 * lngLats holds longitude, latitude pairs in map units; color is ARGB, width in pixels.
	 */
	public GLOverlay(int[] lngLats, int color, float width, boolean dashed) {
		handleObject = GLOverlayJNI.newGLPolylineOverlay(lngLats, color, width, dashed);
	}
}
