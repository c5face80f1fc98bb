/*
 * Keeps each annotation or polyline as a name-to-value map in the static objects table, keyed by a
 * handle from ShadowGLMap's counter, so object and map handles never coincide. Setters put entries
 * by name, and some arguments are dropped: the colours and the icon text's pivot. Overlays keep
 * their order in a list, and adding a handle again moves it to the end.
 */
package maprender;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ellaza.android.maps.vector.GLOverlayJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in: the annotation and overlay layer of libmaprender3, in place of GLOverlayJNI's natives
 * (a Robolectric shadow, registered in robolectric.properties). Each annotation or polyline is a
 * map of its settings by name ("zLevel", "lng", "lat", "iconId", "pivot", "bitmap", "title",
 * "tip", ...); adding, removing and selecting change the lists of ShadowGLMap's maps.
 */
@Implements(GLOverlayJNI.class)
public class ShadowGLOverlayJNI {
	public static final Map<Long, Map<String, Object>> objects = new HashMap<Long, Map<String, Object>>();
	public static String imagePostfix;

	public static Map<String, Object> get(long handle) {
		return objects.get(handle);
	}

	private static long create(Object... settings) {
		long handle = ShadowGLMap.newHandle();
		objects.put(handle, new HashMap<String, Object>());
		for (int i = 0; i < settings.length; i += 2) {
			get(handle).put((String) settings[i], settings[i + 1]);
		}
		return handle;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static long newGLAnnotationByID(int zLevel, int lng, int lat, int iconId, float pivotX, float pivotY) {
		return create("zLevel", zLevel, "lng", lng, "lat", lat, "iconId", iconId, "pivot", new PointF(pivotX, pivotY));
	}

	@Implementation
	protected static long newGLCustomAnnotationByID(int zLevel, int lng, int lat, int iconId, float pivotX,
			float pivotY, Bitmap bitmap) {
		return create("zLevel", zLevel, "lng", lng, "lat", lat, "iconId", iconId, "pivot", new PointF(pivotX, pivotY),
				"bitmap", bitmap);
	}

	@Implementation
	protected static long newGLPolylineOverlay(int[] lngLats, int color, float width, boolean dashed) {
		return create("points", lngLats, "color", color, "width", width, "dashed", dashed);
	}

	@Implementation
	protected static void setIconGLAnnotation(long handle, int iconId, float pivotX, float pivotY) {
		get(handle).put("iconId", iconId);
		get(handle).put("pivot", new PointF(pivotX, pivotY));
	}

	@Implementation
	protected static void nativeSetCustomIcon(long handle, float pivotX, float pivotY, Bitmap bitmap) {
		get(handle).put("bitmap", bitmap);
		get(handle).put("pivot", new PointF(pivotX, pivotY));
	}

	@Implementation
	protected static void setTitleGLAnnotation(long handle, String title, int color) {
		get(handle).put("title", title);
	}

	@Implementation
	protected static void setSubtitleGLAnnotation(long handle, String subtitle, int color) {
		get(handle).put("subtitle", subtitle);
	}

	@Implementation
	protected static void setClickableGLAnnotation(long handle, boolean clickable) {
		get(handle).put("clickable", clickable);
	}

	@Implementation
	protected static void showTipGLAnnotation(long handle, boolean show) {
		get(handle).put("tip", show);
	}

	@Implementation
	protected static void setLeftIconGLAnnotation(long handle, int iconId) {
		get(handle).put("leftIcon", iconId);
	}

	@Implementation
	protected static void setRightIconGLAnnotation(long handle, int iconId) {
		get(handle).put("rightIcon", iconId);
	}

	@Implementation
	protected static void setIconTextGLAnnotation(long handle, String text, int color, float pivotX, float pivotY) {
		get(handle).put("iconText", text);
	}

	@Implementation
	protected static void setTipPivotGLAnnotation(long handle, float pivotX, float pivotY) {
		get(handle).put("tipPivot", new PointF(pivotX, pivotY));
	}

	@Implementation
	protected static void addAnnotation(long map, long handle) {
		ShadowGLMap.map(map).annotations.add(handle);
	}

	@Implementation
	protected static void removeAnnotation(long map, long handle) {
		ShadowGLMap.map(map).annotations.remove(handle);
		if (ShadowGLMap.map(map).selected == handle) {
			ShadowGLMap.map(map).selected = 0;
		}
	}

	@Implementation
	protected static void selectAnnotation(long map, long handle) {
		ShadowGLMap.map(map).selected = handle;
	}

	@Implementation
	protected static void addOverlay(long map, long handle) {
		ShadowGLMap.map(map).overlays.remove(handle);
		ShadowGLMap.map(map).overlays.add(handle);
	}

	@Implementation
	protected static void removeOverlay(long map, long handle) {
		ShadowGLMap.map(map).overlays.remove(handle);
	}

	@Implementation
	protected static void bringOverlayToTop(long map, long handle) {
		addOverlay(map, handle);
	}

	@Implementation
	protected static void sendOverlayToBack(long map, long handle) {
		ShadowGLMap.map(map).overlays.remove(handle);
		ShadowGLMap.map(map).overlays.add(0, handle);
	}

	@Implementation
	protected static void setImagePostfix(String postfix) {
		imagePostfix = postfix;
	}
}
