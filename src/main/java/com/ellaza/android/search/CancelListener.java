package com.ellaza.android.search;

/**
 * 类说明<br>
 * 中止检索请求的接口
 *
 */
public interface CancelListener {

	/**
	 * cancel:中止请求, 其结果不再回调
	 */
	public void cancel();
}
