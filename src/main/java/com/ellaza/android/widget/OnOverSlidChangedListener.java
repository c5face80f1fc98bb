package com.ellaza.android.widget;

/**
 * 此监听器提供滑动超过边界后发起回调链.
 */
public interface OnOverSlidChangedListener {
	/**
	 * 当滑动超过了边界之后触发
	 * 
	 * @param dir
	 */
	void onOverSlidChanged(int dir);
}
