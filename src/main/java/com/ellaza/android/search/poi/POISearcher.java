package com.ellaza.android.search.poi;

import com.ellaza.android.search.SearcherListener;

/**
 * 类说明:<br>
 * 定义兴趣点检索方法类
 *  
 */
public interface POISearcher {

	/**
	 * searcherListener:设置回调接口对象
	 * @param searcherListener
	 */
	public void setOnResultListener(SearcherListener searcherListener);

	/**
	 * searchPoiById:根据poi的nid查找poi<br>
	 * @param nid 节点ID.
	 * @param cityName 城市名.
	 */
	public void searchPoiById(String nid, String cityName);

	/**
	 * searchPoiByLabel:根据名称和坐标，查询poi逆标注信息.<br>
	 * @param poiName 地址名称.
	 * @param poiLatitude 纬度.
     * @param poiLongitude 经度.
	 */
	public void searchPoiByLabel(String poiName, int poiLatitude,int poiLongitude);

	/**
	 * searchPoiByKeyword:关键字搜索poi (城市，名称)<br>
	 * @param key 关键字.
	 * @param cityName 城市名.
	 * @param poiLatitude 纬度.
     * @param poiLongitude 经度.
     * @param pn 页码
     * @param rn 每页结果个数
	 * @param isMgb 排序参数
	 */
	public void searchPoiByKeyword(String key, String cityName,
			int poiLatitude,int poiLongitude, int pn, int rn, String isMgb);
	
	/**
	 * searchPoiByKeyword:关键字搜索poi (地址 邮编 城市，名称)<br>
	 * @param poiName 关键字.
	 * @param cityName 城市名.
	 * @param poiLatitude 纬度.
     * @param poiLongitude 经度.
     * @param pn 页码
     * @param rn 每页结果个数
	 * @param postCode 邮编.
	 * @param address 地址名称.
	 * @param isMgb 排序参数
	 */
	public void searchPoiByKeyword(String poiName, String cityName,
			int poiLatitude, int poiLongitude, int pn, int rn, String postCode,
			String address, String isMgb);

	/**
	 * searchNearPoiByKeyword:关键字搜索附近poi (城市，名称)<br>
	 * @param poiName 关键字.
	 * @param cityName 城市名.
	 * @param poiLatitude 纬度.
     * @param poiLongitude 经度.
     * @param pn 页码
     * @param rn 每页结果个数
	 * @param isMgb 排序参数
	 */
	public void searchNearPoiByKeyword(String poiName, String cityName,
			int poiLatitude, int poiLongitude, int pn, int rn, String isMgb);

	/**
	 * searchNearPoiByLatLon:根据经纬度搜索给定关键字的POI信息 <br>
	 * @param poiName poi名称.
	 * @param cityName 城市名.
	 * @param poiType poi类型.
	 * @param poiLatitude 纬度.
     * @param poiLongitude 经度.
     * @param pn 页码
     * @param rn 每页结果个数
	 * @param isMgb 排序参数
	 */
	public void searchNearPoiByLatLon(String poiName, String cityName,
			String poiType, int poiLatitude, int poiLongitude, int pn, int rn, String isMgb);

	/**
	 * searchNearInfoType:获取周边搜索类型
	 */
	public void searchNearInfoType();

	/**
	 * searcherPoiCommonKeyword:poi常用字搜索
	 */
	public void searcherPoiCommonKeyword();

	/**
	 * searchSuggest:搜索联想词
	 * @param usercity 城市
	 * @param prefix 关键字
	 */
	public void searchSuggest(String usercity, String prefix);
	
	/**
	 * Aborts only the request most recently started through this searcher. Each search builds its
	 * request with the listener held at call time, so setOnResultListener must be called before
	 * searching.
	 */
	public void cancel();

}
