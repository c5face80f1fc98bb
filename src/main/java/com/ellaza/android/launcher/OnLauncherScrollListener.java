package com.ellaza.android.launcher;

public interface OnLauncherScrollListener {

	/**
	 * 当Launcher滚动时调用
	 * @param currentPage
	 * @param pageNum
	 * @param screenWidth
	 */
	public void onLauncherScrolling(int currentPage,int pageNum,int screenWidth);
}
