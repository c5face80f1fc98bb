package com.ellaza.android.search.route;

import com.ellaza.android.search.SearcherListener;

/**
 * 类说明<br>
 * 驾车和步行路线检索, 结果标识200
 *
 */
public interface RouteSearcher {

	/**
	 * setOnResultListener:设置回调接口对象, 须在检索前调用
	 */
	public void setOnResultListener(SearcherListener searcherListener);

	/**
	 * searchRoute:检索两点间的路线<br>
	 * @param cityName 城市名, 可为null
	 * @param startName 起点名称, 作为起点分段的说明
	 * @param endName 终点名称, 作为终点分段的说明
	 * @param startLat 起点纬度(1e5)
	 * @param startLng 起点经度(1e5)
	 * @param endLat 终点纬度(1e5)
	 * @param endLng 终点经度(1e5)
	 * @param type 0驾车, 3步行
	 * @param mapWidth 地图宽(像素), 用于计算显示级别
	 * @param mapHeight 地图高(像素)
	 */
	public void searchRoute(String cityName, String startName, String endName,
			int startLat, int startLng, int endLat, int endLng, int type,
			int mapWidth, int mapHeight);

	/**
	 * cancel:中止最近一次请求
	 */
	public void cancel();
}
