package com.ellaza.android.train;

/**
 * 列表滑动监听事件
 */
public interface IOnScrollListener
{
	/**
	 * @参数i：列表状态 
	 * -1:视图停在顶端 
	 * -2:视图停在底端
	 * -3:视图转为开始拖动时
	 * -4:视图滑动空闲
	 * 0 to ＋N ; 在首个view中top在屏幕内的offset值
	 */
	public void change(int i);
}
