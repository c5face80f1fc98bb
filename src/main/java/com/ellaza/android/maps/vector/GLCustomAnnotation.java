/*
 * Wraps a native annotation drawn from a Bitmap the caller supplies instead of an icon resource.
 * The constructor takes a new id from the shared BaseAnnotation.countId counter and creates the
 * native object with that id and the bitmap. The setters then send changes through the stored
 * handle.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ellaza.map.MapPoint;

public class GLCustomAnnotation extends BaseAnnotation {
	public String iconText;
	public PointF iconTextPvoit;

	public GLCustomAnnotation(int zLevel, MapPoint position, PointF pivot, Bitmap bitmap) {
		this.zLevel = zLevel;
		this.position = position;
		// Takes the current counter value, then increments it; starting from the initial 1000, the
		// first custom annotation gets 1000 and the next gets 1001.
		iconId = countId++;

		if (pivot == null) {
			pivot = BaseAnnotation.pivotbottom;
		}
		this.pivot = pivot;

		handleObject = GLOverlayJNI.newGLCustomAnnotationByID(zLevel, position.getLongitude(),
				position.getLatitude(), iconId, pivot.x, pivot.y, bitmap);

	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{type:custom");
		sb.append(handleObject);
		sb.append(";");

		sb.append(position.getLongitude());
		sb.append(",");
		sb.append(position.getLatitude());
		sb.append(";");

		sb.append(iconId);
		sb.append(";");

		sb.append(clickable).append(";");

		sb.append("}");

		return sb.toString();

	}

	public void setIcon(Bitmap bitmap, PointF pivot) {
		if (pivot == null) {
			pivot = BaseAnnotation.pivotbottom;
		}
		// Only the native icon changes: iconId and the pivot field keep the values set in the
		// constructor.
		GLOverlayJNI.nativeSetCustomIcon(handleObject, pivot.x, pivot.y, bitmap);
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		GLOverlayJNI.setClickableGLAnnotation(handleObject, clickable);
		this.clickable = clickable;
	}

	public int getzLevel() {
		return zLevel;
	}

	public int getIconId() {
		return iconId;
	}

	public void showTip(boolean show) {
		GLOverlayJNI.showTipGLAnnotation(handleObject, show);
	}

	public void setTipPivot(PointF tippivot) {
		GLOverlayJNI.setTipPivotGLAnnotation(handleObject, tippivot.x, tippivot.y);

		this.tippivot = tippivot;
	}
	@Override
	public int getAnnotationType() {
		// Stores CUSTOM_TYPE in the inherited type field as a side effect of reporting it.
		type=CUSTOM_TYPE;
		return CUSTOM_TYPE;
	}
}
