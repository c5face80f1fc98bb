/*
 * Callbacks for item resizing, screen switches, edit mode toggles and finished item changes.
 */
package com.ellaza.android.launcher;

public interface OnEditModeChangedListener
{
	void onItemSizeChanged(int nWidth,int nHeight,int nOldW,int nOldH);
	void onScreenChanged(int currentscreen);

	void onEditModeChanged(boolean bEdit);
	void onItemFinishChanged(String key);

}
