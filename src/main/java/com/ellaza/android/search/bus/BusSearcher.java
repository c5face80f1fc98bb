package com.ellaza.android.search.bus;

import com.ellaza.android.search.SearcherListener;

/**
 * 类说明<br>
 * 公交换乘检索
 *
 */
public interface BusSearcher {

	/**
	 * setOnResultListener:设置回调接口对象, 须在检索前调用
	 */
	public void setOnResultListener(SearcherListener searcherListener);

	/**
	 * searchTransfer:检索换乘方案, 结果标识100, 为TransferObject的列表(空表示无方案)<br>
	 * @param cityName 城市名
	 * @param startLat 起点纬度(1e5)
	 * @param startLng 起点经度(1e5)
	 * @param endLat 终点纬度(1e5)
	 * @param endLng 终点经度(1e5)
	 * @param type 方案类型
	 */
	public void searchTransfer(String cityName, int startLat, int startLng,
			int endLat, int endLng, int type);

	/**
	 * searchTransferDetail:检索一个方案的路线, 结果标识104, 为RouteObject<br>
	 * @param link TransferObject#getLink()
	 * @param startName 起点名称
	 * @param endName 终点名称
	 * @param screenHeight 屏幕高(像素)
	 * @param screenWidth 屏幕宽(像素)
	 */
	public void searchTransferDetail(String link, String startName, String endName,
			int screenHeight, int screenWidth);

	/**
	 * cancel:中止最近一次请求
	 */
	public void cancel();
}
