package maprender;

import android.graphics.Point;

import com.ellaza.map.GLMap;
import com.ellaza.map.MapPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Stand-in: the map engine of libmaprender3, which cannot be had, in place of GLMap's natives
 * (a Robolectric shadow, registered in robolectric.properties). Plain Java: each map keeps its
 * centre, zoom, heading, elevation, focus shift and size, converts between screen and world by a
 * Mercator projection, moves with a one-finger drag, and holds the annotations and overlays put
 * on it and the selected annotation (see ShadowGLOverlayJNI), whose tip it reports taps on. It
 * draws nothing.
 * Zoom levels count outward: at level z the world is 256 * 2^(17 - z) pixels wide. World
 * coordinates are map units (1/100000 degree). State is static: tests reset what they rely on.
 */
@Implements(GLMap.class)
public class ShadowGLMap {
	public static class NativeMap {
		public int centerLng;
		public int centerLat;
		public float zoom = 10;
		public float heading;
		public float elevation;
		public float viewShift;
		public int width;
		public int height;
		public final LinkedHashSet<Long> annotations = new LinkedHashSet<Long>();
		public final ArrayList<Long> overlays = new ArrayList<Long>();
		public long selected;
		int touchX;
		int touchY;

		double scale() {
			return 256 * Math.pow(2, 17 - zoom) / 360.0;
		}

		double[] screenToWorld(double sx, double sy) {
			double rad = Math.toRadians(heading);
			double dx = sx - width / 2.0;
			double dy = sy - height * (0.5 - viewShift);
			double wx = dx * Math.cos(rad) - dy * Math.sin(rad);
			double wy = dx * Math.sin(rad) + dy * Math.cos(rad);
			double lng = centerLng / 1e5 + wx / scale();
			double y = mercator(centerLat / 1e5) - wy / scale();
			return new double[] { lng, Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(y))) - Math.PI / 2) };
		}

		double[] worldToScreen(double lng, double lat) {
			double rad = Math.toRadians(heading);
			double dLng = lng - centerLng / 1e5;
			double wx = (dLng - 360 * Math.floor((dLng + 180) / 360)) * scale();
			double wy = (mercator(centerLat / 1e5) - mercator(lat)) * scale();
			return new double[] { width / 2.0 + wx * Math.cos(rad) + wy * Math.sin(rad),
					height * (0.5 - viewShift) - wx * Math.sin(rad) + wy * Math.cos(rad) };
		}

		private static double mercator(double lat) {
			return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
		}
	}

	public static final Map<Long, NativeMap> maps = new HashMap<Long, NativeMap>();
	public static String dataDir;
	private static long lastHandle;

	static synchronized long newHandle() {
		return ++lastHandle;
	}

	public static NativeMap map(long handle) {
		return maps.get(handle);
	}

	/**
	 * GLMap's static initializer without the library load.
	 */
	@Implementation
	protected static void __staticInitializer__() {
		GLMap.SyncObject = new Object();
	}

	@Implementation
	protected static void init(String dir) {
		dataDir = dir;
	}

	@Implementation
	protected static long createMap(int width, int height, float dpi, Object gl) {
		NativeMap map = new NativeMap();
		map.width = width;
		map.height = height;
		long handle = newHandle();
		maps.put(handle, map);
		return handle;
	}

	@Implementation
	protected static void resize(long handle, int width, int height) {
		map(handle).width = width;
		map(handle).height = height;
	}

	/**
	 * The engine's work between frames: with no data to load, there is none.
	 */
	@Implementation
	protected static void run() {
	}

	@Implementation
	protected static void drawMap(long handle) {
	}

	@Implementation
	protected static void getWorldCenter(long handle, MapPoint pt) {
		pt.set(map(handle).centerLng, map(handle).centerLat);
	}

	@Implementation
	protected static void setWorldCenter(long handle, int dx, int dy) {
		map(handle).centerLng = dx;
		map(handle).centerLat = dy;
	}

	@Implementation
	protected static float getHeading(long handle) {
		return map(handle).heading;
	}

	@Implementation
	protected static void setHeading(long handle, float heading) {
		map(handle).heading = heading;
	}

	@Implementation
	protected static float getElevation(long handle) {
		return map(handle).elevation;
	}

	@Implementation
	protected static void setElevation(long handle, float elevation) {
		map(handle).elevation = elevation;
	}

	@Implementation
	protected static float getZoomLevel(long handle) {
		return map(handle).zoom;
	}

	@Implementation
	protected static void setZoomLevel(long handle, float zoomLevel) {
		map(handle).zoom = zoomLevel;
	}

	@Implementation
	protected static void setViewShift(long handle, float percentHeight) {
		map(handle).viewShift = percentHeight;
	}

	@Implementation
	protected static boolean onTouchDown(long handle, int npoint, int[] xs, int[] ys, int[] ids) {
		map(handle).touchX = xs[0];
		map(handle).touchY = ys[0];
		return true;
	}

	/**
	 * The first finger drags the map: the point under it stays under it.
	 */
	@Implementation
	protected static void onTouchMove(long handle, int npoint, int[] xs, int[] ys, int[] ids) {
		NativeMap map = map(handle);
		double[] center = map.screenToWorld(map.width / 2.0 - (xs[0] - map.touchX),
				map.height * (0.5 - map.viewShift) - (ys[0] - map.touchY));
		map.centerLng = (int) Math.round(center[0] * 1e5);
		map.centerLat = (int) Math.round(center[1] * 1e5);
		map.touchX = xs[0];
		map.touchY = ys[0];
	}

	/**
	 * Ends the drag and returns the area of the selected annotation's tip under the finger: 2 its
	 * left icon, 4 its right icon, 3 the rest of the tip, 0 off the tip (or no tip shown). The tip
	 * is TIP_W x TIP_H pixels, centred TIP_ABOVE pixels above the annotation's point; an icon is
	 * the TIP_H square at its end.
	 */
	@Implementation
	protected static int onTouchUp(long handle, int npoint, int[] xs, int[] ys, int[] ids) {
		onTouchMove(handle, npoint, xs, ys, ids);
		NativeMap map = map(handle);
		Map<String, Object> tip = ShadowGLOverlayJNI.get(map.selected);
		if (map.selected == 0 || Boolean.FALSE.equals(tip.get("tip"))) {
			return 0;
		}
		double[] at = map.worldToScreen((Integer) tip.get("lng") / 1e5, (Integer) tip.get("lat") / 1e5);
		double x = xs[0] - at[0];
		double y = ys[0] - (at[1] - TIP_ABOVE);
		if (Math.abs(x) > TIP_W / 2 || Math.abs(y) > TIP_H / 2) {
			return 0;
		}
		if (tip.containsKey("leftIcon") && x < TIP_H - TIP_W / 2) {
			return 2;
		}
		if (tip.containsKey("rightIcon") && x > TIP_W / 2 - TIP_H) {
			return 4;
		}
		return 3;
	}

	static final int TIP_W = 160, TIP_H = 40, TIP_ABOVE = 56;

	@Implementation
	protected static void resetTouch(long handle) {
	}

	@Implementation
	protected static void screen2World(long handle, float sx, float sy, MapPoint wc) {
		double[] world = map(handle).screenToWorld(sx, sy);
		wc.set((int) Math.round(world[0] * 1e5), (int) Math.round(world[1] * 1e5));
	}

	@Implementation
	protected static void world2screen(long handle, int wx, int wy, Point pt) {
		double[] screen = map(handle).worldToScreen(wx / 1e5, wy / 1e5);
		pt.set((int) Math.round(screen[0]), (int) Math.round(screen[1]));
	}
}
