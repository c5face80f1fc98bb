package com.ellaza.android.launcher;

import android.view.View;

public interface OnLaucherItemClickListener {
	/**
	 * 对Launcher中视图点击进行监听
	 * @param mLaunhcerInterface Launcher的接口
	 * @param view 所点击View
	 * @param position 所点击View的位置
	 * @param id  id
	 * @param chileKey 子项的key
	 */
	public void onLaucherItemClick(MLaucherInterface mLaunhcerInterface, View view, int position, long id,String chileKey);

}
