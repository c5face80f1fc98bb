/*
 * Wraps a native map annotation that has an icon, a title, a subtitle, side icons and icon text.
 * The constructor creates the native object and stores its handle. Every setter first sends its
 * value through GLOverlayJNI using that handle, then copies it into a Java field so the getters
 * need no native call. Once GLOverlayManager.removeAnnotation has zeroed the handle, later setters
 * pass zero to the native side.
 */
package com.ellaza.android.maps.vector;

import android.graphics.PointF;

import com.ellaza.map.MapPoint;

public class GLAnnotation extends BaseAnnotation {
	public String title;
	public String subtitle;
	public int leftIcon;
	public int rightIcon;
	public String iconText;
	public int iconTextColor;
	public PointF iconTextPvoit;
	public int area;

	@Override
	public String toString() {
		// Writes the fields inside braces, each followed by a semicolon: handle, the pivot as for
		// example 0.5,1.0, position, icon id, title, subtitle and clickable; a title that was
		// never set prints as null.
		StringBuffer sb = new StringBuffer();

		sb.append("{");
		sb.append(handleObject);
		sb.append(";");

		sb.append(pivot.x).append(",").append(pivot.y);
		sb.append(";");

		sb.append(position.toString());
		sb.append(";");

		sb.append(iconId).append(";");

		sb.append(title).append(";");
		sb.append(subtitle).append(";");
		
		sb.append(clickable).append(";");

		sb.append("}");

		return sb.toString();
	}

	public GLAnnotation(int zLevel, MapPoint position, int iconId, PointF pivot) {
		this.zLevel = zLevel;
		this.position = position;
		this.iconId = iconId;
		// A null pivot falls back to pivotbottom, so neither the constructor nor setIcon ever
		// stores or passes a null pivot; position must be non-null because its coordinates are
		// read for the native call.
		if (pivot == null) {
			pivot = BaseAnnotation.pivotbottom;
		}
		this.pivot = pivot;
		handleObject = GLOverlayJNI.newGLAnnotationByID(zLevel, position.getLongitude(), position.getLatitude(), iconId, pivot.x, pivot.y);
		// Every new annotation starts with its tip anchored at pivottop, so tippivot is set before
		// any caller can change it.
		setTipPivot(BaseAnnotation.pivottop);

	}

	public void setIcon(int iconId, PointF pivot) {
		if (pivot == null) {
			pivot = BaseAnnotation.pivotbottom;
		}
		GLOverlayJNI.setIconGLAnnotation(handleObject, iconId, pivot.x, pivot.y);
		this.iconId = iconId;
		this.pivot = pivot;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// The default colour 0xFF000000 is opaque black in Android's ARGB int colour format.
		setTitle(title, 0xFF000000);
	}

	public void setTitle(String title, int color) {
		GLOverlayJNI.setTitleGLAnnotation(handleObject, title, color);
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {

		// The default subtitle colour 0xFF888888 is an opaque grey in the same ARGB format.
		setSubtitle(subtitle, 0xFF888888);
	}

	public void setSubtitle(String subtitle, int color) {
		GLOverlayJNI.setSubtitleGLAnnotation(handleObject, subtitle, color);
		this.subtitle = subtitle;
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

	public int getLeftIcon() {
		return leftIcon;
	}

	public void setLeftIcon(int leftIcon) {
		GLOverlayJNI.setLeftIconGLAnnotation(handleObject, leftIcon);
		this.leftIcon = leftIcon;
	}

	public int getRightIcon() {
		return rightIcon;
	}

	public void setRightIcon(int rightIcon) {
		GLOverlayJNI.setRightIconGLAnnotation(handleObject, rightIcon);
		this.rightIcon = rightIcon;
	}

	public void setIconText(String iconText, int color, PointF pivot) {
		GLOverlayJNI.setIconTextGLAnnotation(handleObject, iconText, color, pivot.x, pivot.y);
		this.iconText = iconText;
		this.iconTextColor = color;
		this.iconTextPvoit = pivot;
	}

	public void setTipPivot(PointF tippivot) {
		GLOverlayJNI.setTipPivotGLAnnotation(handleObject, tippivot.x, tippivot.y);
		this.tippivot = tippivot;
	}

	@Override
	public int getAnnotationType() {
		// Stores RAW_TYPE in the inherited type field as a side effect of reporting it.
		type=RAW_TYPE;
		return RAW_TYPE;
	}
}
