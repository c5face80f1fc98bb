package com.ellaza.android.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.vector.BaseAnnotation;
import com.ellaza.android.maps.vector.GLAnnotation;
import com.ellaza.android.maps.vector.GLCustomAnnotation;

/**
 * A point of an ItemizedOverlay. Items made with an icon or a bitmap carry an engine annotation,
 * which the engine draws once it is added to the map (GLOverlayManager); the others have none and
 * are drawn by their overlay with their marker.
 */
public class OverlayItem {
	private final GeoPoint point;
	private BaseAnnotation annot;
	private Drawable marker;

	/**
	 * An item drawn by its overlay; the engine shows no tip for it, so title and snippet are not
	 * kept.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public OverlayItem(GeoPoint point, Bitmap bitmap) {
		this.point = point;
		annot = new GLCustomAnnotation(0, point.toMapPoint(), null, bitmap);
	}

	/**
	 * An engine icon, with title and snippet as its tip's text; a null pivot pins the icon at its
	 * bottom centre.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet, int zLevel, int iconId, PointF pivot) {
		this.point = point;
		GLAnnotation annotation = new GLAnnotation(zLevel, point.toMapPoint(), iconId, pivot);
		annotation.setTitle(title);
		annotation.setSubtitle(snippet);
		annot = annotation;
	}

	/**
	 * Null for an item drawn by its overlay.
	 */
	public BaseAnnotation getAnnot() {
		return annot;
	}

	/**
	 * BaseAnnotation.RAW_TYPE or CUSTOM_TYPE, 0 without an annotation.
	 */
	public int getAnnotationType() {
		return annot == null ? 0 : annot.getAnnotationType();
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/**
	 * The marker set on this item, or null for the overlay's default; a marker has one look for
	 * every state.
	 */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}
}
