package com.ellaza.user.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one HTTP request with the given headers and JSON body. The result's state is the HTTP
 * status, or the app's result code (1001-1041) where the server names one in the RESULT_CODE
 * header; -1 when the server cannot be reached.
 */
public class HttpExecutor {
	/** Response header carrying the app's result code; the HTTP status is then 4xx. */
	public static final String RESULT_CODE = "Result-Code";
	private static final int TIMEOUT = 20000;

	public HttpResult get(String url, String json, Map<String, String> headers) {
		return execute("GET", url, null, headers);
	}

	public HttpResult delete(String url, String json, Map<String, String> headers) {
		return execute("DELETE", url, null, headers);
	}

	public HttpResult post(String url, String json, Map<String, String> headers) {
		return execute("POST", url, json, headers);
	}

	public HttpResult put(String url, String json, Map<String, String> headers) {
		return execute("PUT", url, json, headers);
	}

	private HttpResult execute(String method, String url, String json, Map<String, String> headers) {
		HttpResult result = new HttpResult();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (json != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			String code = conn.getHeaderField(RESULT_CODE);
			result.state = code == null ? status : Integer.parseInt(code.trim());
			result.data = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
		} catch (IOException e) {
			result.state = -1;
			Logger.log("RESULT", "IO:" + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Outcome of one request: state as above, data the response body (null if there was none).
	 */
	public static class HttpResult {
		private int state;
		private String data;
		private String errorInfo;

		public int getState() {
			return state;
		}

		public String getData() {
			return data;
		}

		public void setErrorInfo(String errorInfo) {
			this.errorInfo = errorInfo;
		}
	}
}
