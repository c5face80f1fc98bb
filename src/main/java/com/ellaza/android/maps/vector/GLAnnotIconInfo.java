package com.ellaza.android.maps.vector;

import android.graphics.PointF;

/**
 * An engine icon and where it and its tip are pinned, as fractions of the icon.
 */
public class GLAnnotIconInfo {
	public int iconId;
	public PointF iconPvoit;
	public PointF tipPvoit;
}
