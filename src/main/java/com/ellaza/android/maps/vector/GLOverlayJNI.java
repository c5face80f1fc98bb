package com.ellaza.android.maps.vector;

import android.graphics.Bitmap;

/**
 * The annotation and overlay layer of the native map engine (libmaprender3). Positions are map
 * units (1/100000 degree), pivots are fractions of the icon, colors are ARGB. Each new* method
 * returns the handle of a native object, which the other methods take; a map is given by the
 * handle in GLMapRenderer.glmap.
 */
public class GLOverlayJNI {
	public static native long newGLAnnotationByID(int zLevel, int lng, int lat, int iconId, float pivotX, float pivotY);
	public static native long newGLCustomAnnotationByID(int zLevel, int lng, int lat, int iconId, float pivotX,
			float pivotY, Bitmap bitmap);
	/**
	 * A polyline through points given as longitude, latitude pairs.
	 */
	public static native long newGLPolylineOverlay(int[] lngLats, int color, float width, boolean dashed);
	public static native void setIconGLAnnotation(long handle, int iconId, float pivotX, float pivotY);
	public static native void nativeSetCustomIcon(long handle, float pivotX, float pivotY, Bitmap bitmap);
	public static native void setTitleGLAnnotation(long handle, String title, int color);
	public static native void setSubtitleGLAnnotation(long handle, String subtitle, int color);
	public static native void setClickableGLAnnotation(long handle, boolean clickable);
	public static native void showTipGLAnnotation(long handle, boolean show);
	public static native void setLeftIconGLAnnotation(long handle, int iconId);
	public static native void setRightIconGLAnnotation(long handle, int iconId);
	public static native void setIconTextGLAnnotation(long handle, String text, int color, float pivotX, float pivotY);
	public static native void setTipPivotGLAnnotation(long handle, float pivotX, float pivotY);
	public static native void addAnnotation(long map, long handle);
	public static native void removeAnnotation(long map, long handle);
	/**
	 * A handle of 0 clears the selection.
	 */
	public static native void selectAnnotation(long map, long handle);
	public static native void addOverlay(long map, long handle);
	public static native void removeOverlay(long map, long handle);
	public static native void bringOverlayToTop(long map, long handle);
	public static native void sendOverlayToBack(long map, long handle);
	/**
	 * Suffix of the icon files the engine loads, chosen by screen density.
	 */
	public static native void setImagePostfix(String postfix);

	static {
		System.loadLibrary("maprender3");
	}
}
