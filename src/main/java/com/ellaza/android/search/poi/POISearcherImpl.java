/*
 * Turns each POI search call into an HTTP GET on Configs.SERVER_ADDRESS, escaping text with Tools
 * and coding coordinates with Tools.getEncryptNum, and hands the URL to a new HttpGetResult built
 * with the current listener and context. Each request path ends by wrapping its HttpGetResult in a
 * CancelListener stored through setCancel, so cancel() reaches only the most recently registered
 * request. The listener reference is passed when each HttpGetResult is built, so
 * setOnResultListener must be called before a search for that search to report to it. The two
 * shorter overloads pass empty postCode and address and delegate.
 */
package com.ellaza.android.search.poi;

import android.content.Context;

import com.ellaza.android.search.CancelListener;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import java.net.URLEncoder;

/**
 * 类说明 <br>
 * POI搜索实现类
 * 
 */
public class POISearcherImpl implements POISearcher {
	/**
	 * Used only to build each HttpGetResult.
	 */
	private Context context;
	/**
	 * Canceller of the last request; null until a request has been registered, which cancel()
	 * checks.
	 */
	private CancelListener cancelListener;
	/**
	 * Protected, so a subclass can read or replace the listener that later requests are built
	 * with.
	 */
	protected SearcherListener searcherListener;

	/**
	 * 构造函数<br>
	 * 
	 * @param context
	 *            上下文对象 <br>
	 * 
	 */
	public POISearcherImpl(Context context) {
		this.context = context;
	}

	/**
	 * @see POISearcher#setOnResultListener(SearcherListener)
	 */
	@Override
	public void setOnResultListener(SearcherListener searcherListener) {
		this.searcherListener = searcherListener;
	}

	/**
	 * @see POISearcher#searchPoiById(String, String)
	 */
	@Override
	public void searchPoiById(String nid,String cityName) {
		// Any exception while building or sending is only printed; this class makes no listener
		// call then, and the previous canceller stays in place.
		try {
			StringBuilder url = new StringBuilder(Configs.SERVER_ADDRESS);
			// nid is appended without encoding, so it must already be safe in a query string;
			// cityName goes through encodeUTF8, which turns null into an empty value.
			url.append("search/?q=").append(nid)
					.append("&ct=")
					.append(Tools.encodeUTF8(cityName))
					.append("&ch=utf-8&fd=4&tp=3");
			final HttpGetResult httpGet = new HttpGetResult(this.searcherListener,
					context);
			httpGet.getDataFromNet(url.toString(),
					0, null, null);
			CancelListener thisCancel = new CancelListener() {

				@Override
				public void cancel() {
					httpGet.cancel();
				}
			};
			// Replaces the canceller of any earlier request, which can then no longer be reached
			// through cancel().
			setCancel(thisCancel);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @see POISearcher#searchPoiByLabel(String, int, int)
	 */
	@Override
	public void searchPoiByLabel(String poiName,int poiLatitude,int poiLongitude) {
		try {
			StringBuilder url = new StringBuilder();

			// Coordinates go longitude first, then latitude, each as an 8-letter code from
			// getEncryptNum; longitude 1530 becomes aaaabmfa.
			url.append(Configs.SERVER_ADDRESS)
					.append("search/?gb=02")
					.append("&q=")
					.append(Tools.encodeUTF8(poiName))
					.append("&cq=")
					.append(Tools.getEncryptNum(poiLongitude))
					.append(",")
					.append(Tools.getEncryptNum(poiLatitude))
					.append("&ch=utf-8&fd=3&tp=2_3");
			final HttpGetResult httpGet = new HttpGetResult(
					this.searcherListener, context);
			httpGet.getDataFromNet(url.toString(),
					3, null, null);
			CancelListener thisCancel = new CancelListener() {
				@Override
				public void cancel() {
					httpGet.cancel();
				}
			};
			setCancel(thisCancel);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @see POISearcher#searchPoiByKeyword(String, String,int, int, int,
	 *      int, String)

	 */
	@Override
	public void searchPoiByKeyword(String poiName, String cityName,
			int poiLatitude, int poiLongitude, int pn, int rn, String isMgb) {
		searchPoiByKeyword(poiName, cityName,
				poiLatitude, poiLongitude, pn,
				rn, "", "", isMgb);
	}

	/**
	 * @see POISearcher#searchPoiByKeyword(String, String,int, int,
	 *      int, int, String,String,String)
	 */
	@Override
	public void searchPoiByKeyword(String poiName, String cityName,
			int poiLatitude, int poiLongitude, int pn, int rn, String postCode,
			String address, String isMgb) {
		try {
			// characterFilter turns reserved characters into %XX, then URLEncoder escapes those
			// percent signs again, so "a&b" is sent as a%2526b.
			String keyWord = URLEncoder.encode(Tools.characterFilter(poiName),
					"utf-8");
			StringBuilder queryBuilder = new StringBuilder();
			String cName = null;
			// An empty or null city falls back to a fixed default name, so ct always has a value
			// here.
			if (cityName == null || cityName.equals("")) {
				cName = "\u5168\u56fd";
			} else {
				cName = cityName;
			}
			queryBuilder
					.append(Configs.SERVER_ADDRESS)
					.append("search/?gb=02")
					.append("&q=")
					.append(keyWord)
					.append("&ct=")
					.append(Tools.encodeUTF8(cName))
					.append("&rn=")
					.append(rn)
					.append("&pn=")
					.append(pn)
					.append("&cp=")
					.append(Tools.getEncryptNum(poiLongitude))
					.append(",")
					.append(Tools.getEncryptNum(poiLatitude))
					.append("&tp=1&mg=1&ch=utf-8&fd=4&sbp=" + isMgb);
			// Address and postcode are optional; the seven-argument overload passes "" for both,
			// which leaves these parameters out. postCode is appended without encoding.
			if (address != null && !address.equals("")) {
				queryBuilder.append("&address=").append(Tools.encodeUTF8(address));
			}
			if (postCode != null && !postCode.equals("")) {
				queryBuilder.append("&pc=").append(postCode);
			}
			final HttpGetResult httpGet = new HttpGetResult(
					this.searcherListener, context);
			httpGet.getDataFromNet(queryBuilder.toString(),
					1, null, null);
			CancelListener thisCancel = new CancelListener() {
				@Override
				public void cancel() {
					httpGet.cancel();
				}
			};
			setCancel(thisCancel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * searchNearPoiByKeyword:关键字搜索附近poi (城市，名称,地址,邮编)<br>
	 * @param poiName 关键字.
	 * @param cityName 城市名.
	 * @param poiLatitude 纬度.
     * @param poiLongitude 经度.
     * @param pn 页码
     * @param rn 每页结果个数
	 * @param postCode 邮编.
	 * @param address 地址名称.
	 * @param isMgb 排序参数
	 **/
	public void searchNearPoiByKeyword(String poiName, String cityName,
			int poiLatitude, int poiLongitude, int pn, int rn,
			String postCode, String address, String isMgb) {
		try {
			String keyWord = URLEncoder.encode(Tools.characterFilter(poiName),
					"utf-8");
			String cName = null;
			StringBuilder nearLatLonRequestQueryBuilder = new StringBuilder();
			if (cityName == null || cityName.equals("")) {
				cName = "\u5168\u56fd";
			} else {
				cName = cityName;
			}
			// Same query as searchPoiByKeyword except that the position is sent as up instead of
			// cp, tp is 50, and a different integer is passed to getDataFromNet.
			nearLatLonRequestQueryBuilder
					.append(Configs.SERVER_ADDRESS)
					.append("search/?gb=02")
					.append("&q=")
					.append(keyWord)
					.append("&ct=")
					.append(Tools.encodeUTF8(cName))
					.append("&rn=")
					.append(rn)
					.append("&pn=")
					.append(pn)
					.append("&up=")
					.append(Tools.getEncryptNum(poiLongitude))
					.append(",")
					.append(Tools.getEncryptNum(poiLatitude))
					.append("&tp=50&mg=1&ch=utf-8&fd=4&sbp=" + isMgb);
			if (address != null && !address.equals("")) {
				nearLatLonRequestQueryBuilder.append("&address=").append(Tools.encodeUTF8(address));
			}
			if (postCode != null && !postCode.equals("")) {
				nearLatLonRequestQueryBuilder.append("&pc=").append(postCode);
			}
			final HttpGetResult httpGet = new HttpGetResult(
					this.searcherListener, context);
			httpGet.getDataFromNet(nearLatLonRequestQueryBuilder.toString(),
					4, null, null);
			CancelListener thisCancel = new CancelListener() {
				@Override
				public void cancel() {
					httpGet.cancel();
				}
			};
			setCancel(thisCancel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see POISearcher#searchNearPoiByLatLon(String, String, String, int, int,
	 *      int, int, String)
	 */
	@Override
	public void searchNearPoiByLatLon(String poiName, String cityName,
			String poiType, int poiLatitude, int poiLongitude, int pn, int rn,
			String isMgb) {
		try {
			String keyWord = URLEncoder.encode(Tools.characterFilter(poiName),
					"utf-8");
			StringBuilder nearLatLonRequestQueryBuilder = new StringBuilder();
			// Unlike the keyword searches, cityName has no default here; null or empty becomes an
			// empty ct value through encodeUTF8, and poiType is handled the same way.
			nearLatLonRequestQueryBuilder
					.append(Configs.SERVER_ADDRESS)
					.append("search/?gb=02")
					.append("&q=")
					.append(keyWord)
					.append("&ct=")
					.append(Tools.encodeUTF8(cityName))
					.append("&type=")
					.append(Tools.encodeUTF8(poiType))
					.append("&rn=")
					.append(rn)
					.append("&pn=")
					.append(pn)
					.append("&cp=")
					.append(Tools.getEncryptNum(poiLongitude))
					.append(",")
					.append(Tools.getEncryptNum(poiLatitude))
					.append("&tp=2&ch=utf-8&fd=6&sbp=" + isMgb);
			final HttpGetResult httpGet = new HttpGetResult(
					this.searcherListener, context);
			httpGet.getDataFromNet(nearLatLonRequestQueryBuilder.toString(),
					2, null, null);
			CancelListener thisCancel = new CancelListener() {
				@Override
				public void cancel() {
					httpGet.cancel();
				}
			};
			setCancel(thisCancel);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @see POISearcher#searchNearInfoType()
	 */
	@Override
	public void searchNearInfoType() {
		// Fixed request with no caller input; there is no try block here, so an exception from
		// building or sending reaches the caller.
		StringBuilder nearTypeRequestQueryBuilder = new StringBuilder();
		nearTypeRequestQueryBuilder.append(Configs.SERVER_ADDRESS)
				.append("search/?gb=02")
				.append("&tp=2_1&ch=UTF-8");
		final HttpGetResult httpGet = new HttpGetResult(this.searcherListener,
				context);
		httpGet.getDataFromNet(nearTypeRequestQueryBuilder.toString(),
				204, null, null);
		CancelListener thisCancel = new CancelListener() {
			@Override
			public void cancel() {
				httpGet.cancel();
			}
		};
		setCancel(thisCancel);

	}

	/**
	 * @see POISearcher#searcherPoiCommonKeyword()
	 */
	@Override
	public void searcherPoiCommonKeyword() {
		// As in searchNearInfoType, exceptions are not caught here.
		StringBuilder poiKeywordRequestQueryBuilder = new StringBuilder();
		poiKeywordRequestQueryBuilder.append(Configs.SERVER_ADDRESS)
				.append("search/?gb=02")
				.append("&ch=utf-8&tp=1_10");
		final HttpGetResult httpGet = new HttpGetResult(this.searcherListener,
				context);
		httpGet.getDataFromNet(poiKeywordRequestQueryBuilder.toString(),
				205, null, null);
		CancelListener thisCancel = new CancelListener() {
			@Override
			public void cancel() {
				httpGet.cancel();
			}
		};
		setCancel(thisCancel);
	}

	/**
	 * @see POISearcher#searchSuggest(String, String)
	 */
	@Override
	public void searchSuggest(String usercity, String prefix) {
		try {
			String cName = null;
			// Empty or null city uses the same default name as the keyword searches; the
			// suggestion count of 8 is fixed in the query.
			if (usercity == null || usercity.equals("")) {
				cName = "\u5168\u56fd";
			} else {
				cName = usercity;
			}
			StringBuilder poiKeywordRequestQueryBuilder = new StringBuilder();
			poiKeywordRequestQueryBuilder
					.append(Configs.SERVER_ADDRESS)
					.append("search/?gb=02")
					.append("&q=")
					.append(Tools.encodeUTF8(prefix))
					.append("&ct=")
					.append(Tools.encodeUTF8(cName))
					.append("&tp=1_11&ch=utf-8&count=8");
			final HttpGetResult httpGet = new HttpGetResult(
					this.searcherListener, context);
			httpGet.getDataFromNet(poiKeywordRequestQueryBuilder.toString(),
					237, null, null);
			CancelListener thisCancel = new CancelListener() {

				@Override
				public void cancel() {
					httpGet.cancel();
				}
			};
			setCancel(thisCancel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see POISearcher#searchNearPoiByKeyword(String, String, int, int, int, int, String)
	 */
	@Override
	public void searchNearPoiByKeyword(String poiName, String cityName,
			int poiLatitude, int poiLongitude, int pn, int rn, String isMgb) {
		// Delegates with empty postcode and address, so neither parameter is sent.
		searchNearPoiByKeyword(poiName, cityName, poiLatitude, poiLongitude,
				pn, rn, "", "", isMgb);
		
	}
	
	/**
	 * setCancel:注册中止类<br>
	 * @param cancel 中止实例
	 */
	private void setCancel(CancelListener cancel) {
		// Only the last canceller is kept; the one it replaces is dropped.
		this.cancelListener = cancel;
	}

	/**
	 * @see com.ellaza.android.search.poi.POISearcher#cancel()
	 */
	@Override
	public void cancel() {
		// 尚未发起任何请求时无可中止
		if (this.cancelListener != null) {
			this.cancelListener.cancel();
		}
	}
	
}
