package com.ellaza.android.widget;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Adapter of an MListView. The list hands back every row it drops through recycle, so the
 * adapter can free what the row holds (its images).
 */
public abstract class MListViewAdapter extends BaseAdapter {

	/**
	 * 最后可见项是否处于底部不可见
	 * 
	 * @param lastVisibleItem
	 * @return 默认为false
	 */
	public boolean isOnBottomInvisible(int lastVisibleItem) {
		return false;
	}

	/**
	 * 是否需要刷新
	 * 
	 * @param position
	 * @return 默认为false
	 */
	public boolean isRefresh(int position) {
		return false;
	}

	/**
	 * 行被列表移出时调用
	 * 
	 * @param view
	 *            被移出的行
	 */
	public void recycle(View view) {
	}
}
