package com.ellaza.android.widget;

/**
 * Called after each swipe that changes the shown image.
 */
public interface IImageSwitcherListener {
	/**
	 * @param currIndex	当前索引
	 * @param count	总数量
	 */
	void imageSwitcher(int currIndex, int count);
}
