/*
 * Builds bus-transfer request URLs from the server address in Configs and hands each one to a
 * fresh HttpGetResult. That object fetches and parses on a background thread and reports to the
 * listener set beforehand. Plans come back with flag 100, and a plan's route with flag 104.
 */
package com.ellaza.android.search.bus;

import android.content.Context;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import java.net.URLEncoder;

/**
 * 类说明<br>
 * 公交换乘检索实现类
 *
 */
public class BusSearcherImpl implements BusSearcher {
	private Context context;
	/**
	 * The latest request only; cancel() reaches no earlier one.
	 */
	private HttpGetResult httpGet;
	protected SearcherListener searcherListener;

	public BusSearcherImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setOnResultListener(SearcherListener searcherListener) {
		this.searcherListener = searcherListener;
	}

	@Override
	public void searchTransfer(String cityName, int startLat, int startLng,
			int endLat, int endLng, int type) {
		StringBuilder url = new StringBuilder(Configs.SERVER_ADDRESS);
		url.append("bus/?gb=02&ct=")
				.append(Tools.encodeUTF8(cityName))
				.append("&sp=")
				.append(Tools.getEncryptNum(startLng))
				.append(",")
				.append(Tools.getEncryptNum(startLat))
				.append("&ep=")
				.append(Tools.getEncryptNum(endLng))
				.append(",")
				.append(Tools.getEncryptNum(endLat))
				.append("&type=").append(type)
				.append("&ch=utf-8");
		// The listener is captured here, so setting a new one later does not redirect a request
		// already started.
		httpGet = new HttpGetResult(this.searcherListener, context);
		httpGet.getDataFromNet(url.toString(), 100, null, null);
	}

	@Override
	public void searchTransferDetail(String link, String startName, String endName,
			int screenHeight, int screenWidth) {
		try {
			StringBuilder url = new StringBuilder(Configs.SERVER_ADDRESS);
			url.append("bus/detail/?gb=02&link=")
					.append(URLEncoder.encode(link, "utf-8"))
					.append("&w=").append(screenWidth)
					.append("&h=").append(screenHeight)
					.append("&ch=utf-8");
			httpGet = new HttpGetResult(this.searcherListener, context);
			// The names are passed so that the first and last route segments carry them instead of
			// the server's text.
			httpGet.getDataFromNet(url.toString(), 104, startName, endName);
		} catch (Exception e) {
			// An encoding failure is only printed. No request is made, and the listener is never
			// called.
			e.printStackTrace();
		}
	}

	@Override
	public void cancel() {
		if (httpGet != null) {
			httpGet.cancel();
		}
	}
}
