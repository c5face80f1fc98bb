/*
 * Holds the state shared by map annotations (z-level, position, icon id, icon and tip anchors,
 * clickability and a native handle), which subclasses fill in when they create their native
 * object.
 */
package com.ellaza.android.maps.vector;

import android.graphics.PointF;

import com.ellaza.map.MapPoint;

public abstract class BaseAnnotation {
	public int zLevel;
	public MapPoint position;
	public int iconId;
	public PointF pivot; // 图标的锚点
	public PointF tippivot;
	public boolean clickable = true;
	/**
	 * Zero means there is no native object: GLOverlayManager ignores items with a zero handle and
	 * sets it back to zero on removal.
	 */
	public long handleObject = 0L;

	protected int type;
	public static final int RAW_TYPE = 1;
	public static final int CUSTOM_TYPE = 2;
	
	public abstract void showTip(boolean  show);
	public abstract int  getAnnotationType();

	public static int countId = 1000;
	public static final PointF pivotcenter = new PointF(0.5f, 0.5f);
	public static final PointF pivotbottom = new PointF(0.5f, 1.0f);
	public static final PointF pivottop = new PointF(0.5f, 0f);

	public MapPoint getPosition() {
		return position;
	}
}
