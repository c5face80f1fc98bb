/*
 * Holds a sort number, a position and a key for one item.
 */
package com.ellaza.android.launcher;

public class MLauncherSortItem {
	/**
	 * 序号
	 */
	public int mSort;
	/**
	 * 位置
	 */
	public int mPos;
	/**
	 * 键
	 */
	public String mKey;
}
