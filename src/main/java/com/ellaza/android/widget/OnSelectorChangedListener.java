package com.ellaza.android.widget;

/**
 * 该接口主要用于SelectorView, 当选择项发生变化之后调用的接口.
 * <p>
 * 支持对选择项发生变化之后, 获得变化之后的选择下标以及变化之前的选择下标.
 * </p>
 */

public interface OnSelectorChangedListener {

	/**
	 * 选择项变化之后被调用的接口.
	 * 
	 * @param selectorView [in] 需要监听被选项变化的SelectorView组件
	 * @param newSelectIndex [in] 选择发生变化之后, 被选项下标.
	 * @param oldSelectIndex [in] 选择变化之前, 被选项下标.
	 */
	public void onSelectChanged(SelectorView selectorView, int newSelectIndex, int oldSelectIndex);

}
