/*
 * Declares the Java side of a native map renderer: the static block loads the native library when
 * the class is first initialized, and every method here is a native static call. Most calls take
 * the long handle that createMap returns, so a map must be created before it can be resized,
 * drawn, moved or queried. SyncObject is a shared lock that MapRenderLoop holds around GLMap.run
 * and the renderer refresh. The integer constants name the values for the data-mode and
 * render-quality getters and setters.
 */
package com.ellaza.map;

import android.graphics.Point;

public class GLMap {
	// 请注意，此Java文件中定义的函数均由libmaprender3.so导出
	public static Object SyncObject = new Object();
	public static native void init(String dir);
	/**
	 * The returned value is the handle passed as the first argument to most other methods in this
	 * class.
	 */
	public static native long createMap(int width, int height, float dpi, Object gl);
	public static native void resize(long handle, int width, int height);
	public static native void run();
	public static native void drawMap(long handle);
	/**
	 * Writes into the caller-supplied MapPoint instead of returning a new one; screen2World and
	 * world2screen fill their last argument the same way.
	 */
	public static native void getWorldCenter(long handle, MapPoint pt);
	public static native void setWorldCenter(long handle, int dx, int dy);
	public static native float getHeading(long handle);
	public static native void setHeading(long handle, float heading);
	public static native float getElevation(long handle);
	public static native void setElevation(long handle, float elevation);
	public static native float getZoomLevel(long handle);
	public static native void setZoomLevel(long handle, float zoomLevel);
	public static native void setViewShift(long handle, float percentHeight);
	/**
	 * Each touch call takes parallel arrays holding npoint entries of x, y and pointer id, matched
	 * by index.
	 */
	public static native boolean onTouchDown(long handle, int npoint, int[] xs, int[] ys, int[] ids);
	public static native void onTouchMove(long handle, int npoint, int[] xs, int[] ys, int[] ids);
	public static native int  onTouchUp(long handle, int npoint, int[] xs, int[] ys, int[] ids);
	public static native void resetTouch(long handle);
	public static native int getMapDataMode(long handle);
	public static native void setMapDataMode(long handle, int mode);
	public static native void enableTmc(long handle, boolean bEnable);
	public static native void enableNightMode(long handle, boolean bEnable);
	public static native int getRenderQuality(long handle);
	public static native void setRenderQuality(long handle, int quality);
	public static native int meter2Pixel(long handle, int meterSize);
	public static native void screen2World(long handle, float sx, float sy, MapPoint wc);
	public static native void world2screen(long handle, int wx, int wy, Point pt);
	public static native void invokeCallback(int type, long requestHandle, String strResultArgs, byte[] data, long size);
	public static native String onPoiSelected(Point screenCoord);
	public static native void encode(int latitude, int longitude, Point result);
	public static native void updateResFiles(String mapDir, String[] ResFiles);
	public static native void clearCache(long handle);
	public static native void compactCache(long handle);
	public static native void restoreGLContext(long handle);

	/**
	 * Values passed to and returned by setMapDataMode and getMapDataMode.
	 */
	public static final int MapDataMode_online = 0;
	public static final int MapDataMode_offline = 1;
	public static final int MapDataMode_both = 2;
	
	/**
	 * Values for setRenderQuality and getRenderQuality; the range starts at 1, not 0.
	 */
	public static final int RenderQuality_low = 1;
	public static final int RenderQuality_medium = 2;
	public static final int RenderQuality_high = 3;

	static {
		// Runs at class initialization, so the native symbols are loaded before the first native
		// call.
		System.loadLibrary("maprender3");
	}
}
