package com.ellaza.android.map.widget;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.vector.BaseAnnotation;
import com.ellaza.android.maps.vector.GLCustomAnnotation;
import com.ellaza.map.MapPoint;

/**
 * A marker or tip of an MMapTipView: its view, drawn into a bitmap that the engine shows as a
 * custom annotation.
 */
class TipOverlayItem {
	private BaseAnnotation annot;
	private Bitmap bitmap;
	private View view;

	TipOverlayItem(GeoPoint point, int zLevel, Bitmap bitmap) {
		this(point, zLevel, null, bitmap);
	}

	/**
	 * A null pivot pins the bitmap at its bottom centre.
	 */
	TipOverlayItem(GeoPoint point, int zLevel, PointF pivot, Bitmap bitmap) {
		this.bitmap = bitmap;
		annot = new GLCustomAnnotation(zLevel, new MapPoint(point.getLatitudeE6() / 10, point.getLongitudeE6() / 10),
				pivot, bitmap);
	}

	BaseAnnotation getAnnot() {
		return annot;
	}

	void setAnnot(GLCustomAnnotation annot) {
		this.annot = annot;
	}

	Bitmap getBitmap() {
		return bitmap;
	}

	void releaseBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	void setView(View view) {
		this.view = view;
	}

	View getView() {
		return view;
	}
}
