package com.ellaza.android.search.geocode;

import com.ellaza.android.search.SearcherListener;

/**
 * 类说明<br>
 * 逆地理编码: 由坐标查城市、商圈、地址和最近的POI, 结果标识201
 *
 */
public interface InverseGeocodeSearcher {

	/**
	 * setOnResultListener:设置回调接口对象, 须在检索前调用
	 */
	public void setOnResultListener(SearcherListener searcherListener);

	/**
	 * getInverseGeocding:逆地理编码<br>
	 * @param latitude 纬度(1e5)
	 * @param longitude 经度(1e5)
	 */
	public void getInverseGeocding(int latitude, int longitude);

	/**
	 * cancel:中止最近一次请求
	 */
	public void cancel();
}
