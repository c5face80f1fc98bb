package com.ellaza.android.search;

/**
 * 类说明<br>
 * 检索结果回调接口
 *
 */
public interface SearcherListener {

	/**
	 * onResult:检索结果回调, 在主线程调用<br>
	 * @param result 解析后的结果, 失败时为null
	 * @param flag 检索类型标识
	 * @param state HTTP状态码, 200为成功, 网络不通时为-1
	 */
	public void onResult(Object result, int flag, int state);
}
