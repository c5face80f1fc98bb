/*
 * Runs GET or POST requests on a shared pool of daemon threads and reports each result to the
 * listener on the main thread. execute() snapshots the URL, method and cache type, so later
 * setters affect only the next call. The worker first tries a cache file named by the URL's MD5
 * digest, then the network, and then hands everything to deliver(). A 200 with a body is saved
 * only for ONE_HOUR and ONE_DAY. cancel() bumps a generation counter that deliver() checks on the
 * main thread, so a response from before the cancel is dropped.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步HTTP请求: execute()立即返回, 在后台线程请求, 结果在主线程回调监听.
 * 缓存按URL存放在缓存目录下以instanceId命名的子目录中.
 */
public class HttpHandler {

	public static enum CacheType {
		/** 不读不存缓存 */
		NOCACHE,
		/** 读取并保存一小时内的缓存 */
		ONE_HOUR,
		/** 读取并保存一天内的缓存 */
		ONE_DAY,
		/** 读取一小时内的缓存, 只在调用saveCache时保存 */
		MANUAL_CACHE_HOUR
	}

	public static enum HttpRequestType {
		GET, POST
	}

	public interface HttpHandlerListener {
		/**
		 * @param resCode HTTP状态码, 网络失败时为-1
		 * @param responseStatusLine 状态行
		 * @param buffer 响应内容, 可能为null
		 */
		public void onResponse(int resCode, String responseStatusLine, byte[] buffer);
	}

	private static final long ONE_HOUR_MILLIS = 60 * 60 * 1000L;
	private static final int TIMEOUT = 20 * 1000;
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpHandler");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final File mCacheDir;
	private CacheType mCacheType = CacheType.NOCACHE;
	private String mUrl;
	private HttpRequestType mRequestType = HttpRequestType.GET;
	private HttpHandlerListener mListener;
	private volatile boolean mCanceled;
	private volatile HttpURLConnection mConnection;
	private volatile int mGeneration;

	public HttpHandler(String instanceId, Context context) {
		mCacheDir = new File(context.getCacheDir(), instanceId);
	}

	public void setCache(CacheType cacheType) {
		mCacheType = cacheType;
	}

	public void setRequest(String url, HttpRequestType requestType) {
		mUrl = url;
		mRequestType = requestType;
	}

	public void setHttpHandlerListener(HttpHandlerListener listener) {
		mListener = listener;
	}

	public void execute() {
		mCanceled = false;
		// The generation is captured now. Any cancel() after this raises mGeneration, and the
		// callback posted for this request then finds a mismatch.
		final int generation = mGeneration;
		final String url = mUrl;
		final CacheType cacheType = mCacheType;
		final HttpRequestType requestType = mRequestType;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Max age by cache type: ONE_DAY is 86,400,000 ms, ONE_HOUR and MANUAL_CACHE_HOUR
				// are 3,600,000 ms, and NOCACHE is 0, which readCache treats as no cache read.
				byte[] cached = readCache(url, cacheType == CacheType.ONE_DAY ? 24 * ONE_HOUR_MILLIS
						: cacheType == CacheType.NOCACHE ? 0 : ONE_HOUR_MILLIS);
				if (cached != null) {
					deliver(HttpURLConnection.HTTP_OK, "HTTP/1.1 200 OK", cached, generation);
					return;
				}
				int resCode = -1;
				String statusLine = null;
				byte[] data = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
					// Published so that cancel(true) on another thread can disconnect it and
					// unblock a waiting read.
					mConnection = conn;
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (requestType == HttpRequestType.POST) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						// POST sends an empty body; all parameters stay in the URL.
						conn.getOutputStream().close();
					}
					resCode = conn.getResponseCode();
					statusLine = conn.getHeaderField(0);
					// Codes of 400 and above keep their body in the error stream, which may be
					// null, leaving data null.
					InputStream in = resCode < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						data = readAll(in);
					}
				} catch (IOException e) {
					// Any I/O failure, including a disconnect from cancel(), is reported as -1
					// with the exception text as the status line.
					resCode = -1;
					statusLine = e.toString();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (resCode == HttpURLConnection.HTTP_OK && data != null
						&& (cacheType == CacheType.ONE_HOUR || cacheType == CacheType.ONE_DAY)) {
					saveCache(url, data);
				}
				deliver(resCode, statusLine, data, generation);
			}
		});
	}

	/**
	 * 取消后不再回调监听
	 */
	public void cancel(boolean mayInterrupt) {
		// Both flags are set. mCanceled blocks callbacks already posted, and the generation bump
		// keeps older requests silent even after a new execute() clears mCanceled.
		mCanceled = true;
		mGeneration++;
		HttpURLConnection conn = mConnection;
		if (mayInterrupt && conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * 把url的响应内容存入缓存
	 */
	public void saveCache(String url, byte[] data) {
		if (data == null) {
			return;
		}
		try {
			mCacheDir.mkdirs();
			FileOutputStream out = new FileOutputStream(cacheFile(url));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] readCache(String url, long maxAge) {
		try {
			File file = cacheFile(url);
			// A file counts only while it is younger than maxAge by its modification time. With
			// ONE_HOUR, a file written 59 minutes ago is read, and one written 61 minutes ago is
			// fetched anew.
			if (maxAge > 0 && file.exists() && System.currentTimeMillis() - file.lastModified() < maxAge) {
				return readAll(new FileInputStream(file));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void deliver(final int resCode, final String statusLine, final byte[] data, final int generation) {
		// Cleared on the worker thread, so a later cancel(true) does not disconnect a connection
		// that has already finished.
		mConnection = null;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mCanceled && generation == mGeneration && mListener != null) {
					mListener.onResponse(resCode, statusLine, data);
				}
			}
		});
	}

	private File cacheFile(String url) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("utf-8"));
		StringBuilder name = new StringBuilder();
		for (byte b : digest) {
			name.append(String.format("%02x", b));
		}
		return new File(mCacheDir, name.toString());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 把URL中不能直接发送的字符(空格, 中文等)按UTF-8转义, 已有的%XX保持不变
	 */
	private static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("utf-8")) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || c == '"' || c == '<' || c == '>' || c == '|' || c == '^'
					|| c == '`' || c == '{' || c == '}' || c == '\\') {
				// Each byte is escaped on its own, so a space becomes %20 and é (UTF-8 C3 A9)
				// becomes %C3%A9. The percent sign is left alone, which keeps existing escapes
				// intact.
				sb.append('%').append(String.format("%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
