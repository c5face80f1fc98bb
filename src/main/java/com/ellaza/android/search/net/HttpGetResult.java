/*
 * Fetches one URL per getDataFromNet call on a new thread and parses the JSON body by the
 * request's flag into result objects. It then posts the result and the HTTP status to the listener
 * on the context's main thread. connection and isCancel are shared by that thread, cancel() and
 * the posted callback. cancel() disconnects any open connection and stops the callback from
 * reaching the listener.
 */
package com.ellaza.android.search.net;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.TransferObject;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 类说明<br>
 * 异步GET请求检索服务, 按检索标识解析JSON结果, 在主线程回调SearcherListener.
 * 坐标以Tools.getEncryptNum的字母编码传输, 形如"经度,纬度", 多个点以";"分隔.
 *
 */
public class HttpGetResult {
	private SearcherListener searcherListener;
	private Handler handler;
	private volatile boolean isCancel = false;
	private volatile HttpURLConnection connection;

	/**
	 * @param searcherListener 回调接口
	 * @param context 上下文对象, 结果在其主线程回调
	 */
	public HttpGetResult(SearcherListener searcherListener, Context context) {
		this.searcherListener = searcherListener;
		// Results are posted to the context's main looper, so the listener runs on that thread
		// whichever thread started the request.
		this.handler = new Handler(context.getMainLooper());
	}

	/**
	 * getDataFromNet:在后台线程请求url, 结果以flag解析后回调<br>
	 * 状态为HTTP状态码, 网络不通时为-1; 非200或解析失败时结果为null.
	 * @param url 请求地址
	 * @param flag 检索标识
	 * @param startName 路线起点名称, 作为起点分段的说明, 可为null
	 * @param endName 路线终点名称, 作为终点分段的说明, 可为null
	 */
	public void getDataFromNet(final String url, final int flag,
			final String startName, final String endName) {
		new Thread() {
			@Override
			public void run() {
				Object result = null;
				// -1 remains when the connection cannot be opened or answered, including after
				// cancel() disconnects it.
				int state = -1;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					state = connection.getResponseCode();
					// Only 200 is parsed; any other code reaches the listener with a null result.
					// A parse error after a 200 also leaves the result null but keeps state 200.
					if (state == 200) {
						result = parse(new JSONObject(read(connection.getInputStream())),
								flag, startName, endName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final Object obj = result;
				final int code = state;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A cancelled request reports nothing.
						if (!isCancel) {
							searcherListener.onResult(obj, flag, code);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * cancel:中止请求, 不再回调
	 */
	public void cancel() {
		// Set before disconnecting, so a callback that has not yet run finds it set.
		isCancel = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the response declares.
		return out.toString("utf-8");
	}

	private static Object parse(JSONObject json, int flag, String startName, String endName)
			throws JSONException {
		// Flags 0 to 4 give POIObject lists, 204, 205 and 237 give word lists, 201 an
		// InverseGecodeObject, 200 and 104 a RouteObject, and 100 TransferObject plans. Any other
		// flag gives null, which the listener sees with state 200.
		switch (flag) {
		// POI lists: {"total":n,"pois":[{"name","address","cp"}]}
		case 0:
		case 1:
		case 2:
		case 3:
		case 4: {
			ArrayList<POIObject> pois = new ArrayList<POIObject>();
			JSONArray array = json.getJSONArray("pois");
			// The server's total is copied into every POIObject; it is a separate value from the
			// length of pois.
			int total = json.getInt("total");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Point p = toPoint(o.getString("cp"));
				// toPoint puts the first value, longitude, in x, so y is passed before x here.
				pois.add(new POIObject(o.getString("name"), o.getString("address"), p.y, p.x,
						total));
			}
			return pois;
		}
		// near types, common keywords, suggestions: {"words":[...]}
		case 204:
		case 205:
		case 237: {
			ArrayList<String> words = new ArrayList<String>();
			JSONArray array = json.getJSONArray("words");
			for (int i = 0; i < array.length(); i++) {
				words.add(array.getString(i));
			}
			return words;
		}
		// {"city","area","poiCity","poiName","poiAddress"}
		case 201:
			return new InverseGecodeObject(json.getString("city"), json.getString("area"),
					json.getString("poiCity"), json.getString("poiName"),
					json.getString("poiAddress"));
		// routes: {"zoom":z,"path":"..","segs":[{"action","act","path","info"}]}
		case 200:
		case 104: {
			ArrayList<RouteObject.SegInfo> segs = new ArrayList<RouteObject.SegInfo>();
			JSONArray array = json.getJSONArray("segs");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				String info = o.getString("info");
				// The start name wins when there is a single segment. With three segments, segment
				// 0 gets startName, segment 2 gets endName, and segment 1 keeps the server's info.
				if (i == 0 && startName != null) {
					info = startName;
				} else if (i == array.length() - 1 && endName != null) {
					info = endName;
				}
				segs.add(new RouteObject.SegInfo(toPath(o.getString("path")), o.getInt("action"),
						toPoint(o.getString("act")), info));
			}
			return new RouteObject(toPath(json.getString("path")), segs, json.getInt("zoom"));
		}
		// {"plans":[{"link"}]}
		case 100: {
			ArrayList<TransferObject> plans = new ArrayList<TransferObject>();
			JSONArray array = json.getJSONArray("plans");
			for (int i = 0; i < array.length(); i++) {
				plans.add(new TransferObject(array.getJSONObject(i).getString("link")));
			}
			return plans;
		}
		default:
			return null;
		}
	}

	private static Point toPoint(String lngLat) {
		// A value without a comma throws here; run() catches it, and the listener gets a null
		// result.
		String[] v = lngLat.split(",");
		return new Point(Tools.getLocationNum(v[0]), Tools.getLocationNum(v[1]));
	}

	private static ArrayList<Point> toPath(String points) {
		ArrayList<Point> path = new ArrayList<Point>();
		for (String p : points.split(";")) {
			path.add(toPoint(p));
		}
		return path;
	}
}
