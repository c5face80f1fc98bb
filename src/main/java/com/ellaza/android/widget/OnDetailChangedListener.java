package com.ellaza.android.widget;

/**
 * 此监听器提供详情发生变化后发起回调链.
 */
public interface OnDetailChangedListener {
	/**
	 * 当详情改变时 被调用
	 * 
	 * @param detailBrowser
	 * @param position
	 */
	void onDetailChanged(MDetailBrowser detailBrowser, int position);
}
