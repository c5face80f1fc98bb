package com.ellaza.android.map.widget;

/**
 * Told when the open tip of an MMapTipView is clicked.
 */
public interface OnTipHelperListener {
	void onTipClick(int index);
}
