/*
 * Sends a reverse-geocode request for one point and lets HttpGetResult parse the answer into an
 * InverseGecodeObject, reported with flag 201.
 */
package com.ellaza.android.search.geocode;

import android.content.Context;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

/**
 * 类说明<br>
 * 逆地理编码实现类
 *
 */
public class InverseGeocodeSearcherImpl implements InverseGeocodeSearcher {
	private Context context;
	/**
	 * The latest request only; cancel() reaches no earlier one.
	 */
	private HttpGetResult httpGet;
	protected SearcherListener searcherListener;

	public InverseGeocodeSearcherImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setOnResultListener(SearcherListener searcherListener) {
		this.searcherListener = searcherListener;
	}

	@Override
	public void getInverseGeocding(int latitude, int longitude) {
		// Longitude first, as in the POI requests.
		StringBuilder url = new StringBuilder(Configs.SERVER_ADDRESS);
		// Both coordinates go through Tools.getEncryptNum and are joined by a comma into the cp
		// parameter.
		url.append("geocode/?gb=02&cp=")
				.append(Tools.getEncryptNum(longitude))
				.append(",")
				.append(Tools.getEncryptNum(latitude))
				.append("&ch=utf-8");
		// Each call makes a new HttpGetResult holding the listener set at that moment, so the
		// listener must be set first. An earlier request still runs and reports.
		httpGet = new HttpGetResult(this.searcherListener, context);
		httpGet.getDataFromNet(url.toString(), 201, null, null);
	}

	@Override
	public void cancel() {
		if (httpGet != null) {
			httpGet.cancel();
		}
	}
}
