/*
 * Builds a route query URL from two points, a route type, the map size in pixels and an optional
 * city, and hands it to a new HttpGetResult that reports to the listener. Set the listener before
 * calling searchRoute, because each request object receives the listener when it is created, and a
 * later setOnResultListener does not reach a request already sent.
 */
package com.ellaza.android.search.route;

import android.content.Context;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

/**
 * 类说明<br>
 * 路线检索实现类
 *
 */
public class RouteSearcherImpl implements RouteSearcher {
	private Context context;
	/**
	 * The latest request only; cancel() reaches no earlier one.
	 */
	private HttpGetResult httpGet;
	protected SearcherListener searcherListener;

	public RouteSearcherImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setOnResultListener(SearcherListener searcherListener) {
		this.searcherListener = searcherListener;
	}

	@Override
	public void searchRoute(String cityName, String startName, String endName,
			int startLat, int startLng, int endLat, int endLng, int type,
			int mapWidth, int mapHeight) {
		// Each point is sent as longitude then latitude, each value passed through
		// Tools.getEncryptNum, giving sp=lng,lat and ep=lng,lat.
		StringBuilder url = new StringBuilder(Configs.SERVER_ADDRESS);
		url.append("route/?gb=02&sp=")
				.append(Tools.getEncryptNum(startLng))
				.append(",")
				.append(Tools.getEncryptNum(startLat))
				.append("&ep=")
				.append(Tools.getEncryptNum(endLng))
				.append(",")
				.append(Tools.getEncryptNum(endLat))
				.append("&type=").append(type)
				.append("&w=").append(mapWidth)
				.append("&h=").append(mapHeight)
				.append("&ch=utf-8");
		// A null or empty city leaves ct out entirely; any other city is UTF-8 encoded so that
		// non-ASCII names survive in the query.
		if (cityName != null && !cityName.equals("")) {
			url.append("&ct=").append(Tools.encodeUTF8(cityName));
		}
		// 200 is the result tag passed along with the request.
		httpGet = new HttpGetResult(this.searcherListener, context);
		httpGet.getDataFromNet(url.toString(), 200, startName, endName);
	}

	@Override
	public void cancel() {
		if (httpGet != null) {
			httpGet.cancel();
		}
	}
}
