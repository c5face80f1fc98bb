/*
 * Loads images by URL into MyImageView widgets, keeping decoded bitmaps in memory and running at
 * most one download per URL. load() records the URL each view last asked for, then either shows a
 * cached bitmap at once or starts a download. When a download finishes, its callback caches the
 * bitmap, sets it on every view still mapped to that URL and informs the listener. URLs tied to a
 * page key can be freed per page with recycle(pageKey), while recycle() cancels and frees
 * everything.
 */
package com.ellaza.android.train.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.train.net.SimpleHttpHandler;
import com.ellaza.android.train.tools.Tools;
import com.ellaza.android.train.ui.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片缓存: 内存中按url保存图片, 磁盘缓存一天(HttpHandler.CacheType.ONE_DAY),
 * 图片加载完成后设置到最后请求该url的MyImageView上.
 */
public class ImageCache {

	/**
	 * The form taking a position and key is called only for downloads started with notify true;
	 * otherwise the one-argument form is called.
	 */
	public interface OnMyListViewTefeshListener {
		public void onRefeshListView(boolean isRefresh);

		public void onRefeshListView(boolean isRefresh, int poiIndex, String key);
	}

	private Context mContext;
	private OnMyListViewTefeshListener mListener;
	/* url对应的图片 */
	private HashMap<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
	/* url对应的页面key */
	private HashMap<String, String> mPageKeys = new HashMap<String, String>();
	/* 正在加载的url */
	private HashMap<String, SimpleHttpHandler> mLoadings = new HashMap<String, SimpleHttpHandler>();
	/* 每个视图最后请求的url */
	private WeakHashMap<MyImageView, String> mViews = new WeakHashMap<MyImageView, String>();

	public ImageCache(Context context) {
		this(context, null);
	}

	public ImageCache(Context context, OnMyListViewTefeshListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void setDrawableCache(String url, MyImageView view) {
		load(url, view, false, -1, null);
	}

	/**
	 * 请求w*h大小的图片
	 */
	public void setDrawableCache(String url, MyImageView view, int w, int h) {
		// Appends the size as query parameters, using & or ? depending on whether the URL already
		// has a query. For example, a.jpg with 80 and 60 becomes a.jpg?width=80&height=60, which
		// is a different cache key from the plain URL.
		load(url == null ? null : url + (url.contains("?") ? "&" : "?") + "width=" + w + "&height=" + h, view,
				false, -1, null);
	}

	/**
	 * 图片属于页面pageKey; notify为true时加载完成后通知监听position位置
	 */
	public void setAddListenerDrawableCache(String url, MyImageView view, boolean notify, int position,
			String pageKey) {
		load(url, view, notify, position, pageKey);
	}

	private void load(final String url, MyImageView view, final boolean notify, final int position,
			final String pageKey) {
		if (Tools.isNull(url) || view == null) {
			return;
		}
		// Recorded before any early return, so a download for a URL the view asked for earlier no
		// longer reaches it. The weak map lets views that are gone drop out.
		mViews.put(view, url);
		String owner = mPageKeys.get(url);
		// A URL asked for under a different key, or under none, loses its page key, and the key is
		// only written again if a fresh download starts.
		if (owner != null && !owner.equals(pageKey)) {
			// 多处共用的图片不再属于单个页面, 只在recycle()时释放
			mPageKeys.remove(url);
		}
		Bitmap bitmap = mBitmaps.get(url);
		// A bitmap already recycled is treated as missing and downloaded again.
		if (bitmap != null && !bitmap.isRecycled()) {
			view.setImageBitmap(bitmap);
			return;
		}
		// The download already running will still set this view, since the view now maps to the
		// same URL.
		if (mLoadings.containsKey(url)) {
			return;
		}
		SimpleHttpHandler handler = new SimpleHttpHandler("Accompany_image", mContext);
		handler.setCache(HttpHandler.CacheType.ONE_DAY);
		handler.setRequest(url, HttpHandler.HttpRequestType.GET);
		handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int resCode, String responseStatusLine, byte[] buffer) {
				// Removed first, so after a failed or non-image response a later call can start a
				// fresh download.
				mLoadings.remove(url);
				// Bad responses are dropped silently, and views keep whatever they showed before.
				if (resCode != 200 || !Tools.isImageFormat(buffer)) {
					return;
				}
				Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				if (bm == null) {
					return;
				}
				mBitmaps.put(url, bm);
				// Only views whose last requested URL is still this one receive the bitmap.
				for (Map.Entry<MyImageView, String> e : mViews.entrySet()) {
					if (url.equals(e.getValue())) {
						e.getKey().setImageBitmap(bm);
					}
				}
				if (mListener != null) {
					// notify, position and pageKey come from the call that started the download;
					// calls that joined while it ran do not change them.
					if (notify) {
						mListener.onRefeshListView(true, position, pageKey);
					} else {
						mListener.onRefeshListView(true);
					}
				}
			}
		});
		mLoadings.put(url, handler);
		// Only a call that starts a download records its page key; a URL with no key is freed only
		// by recycle().
		if (pageKey != null) {
			mPageKeys.put(url, pageKey);
		}
		handler.execute();
	}

	/**
	 * 取消加载并释放所有图片
	 */
	public void recycle() {
		for (SimpleHttpHandler handler : mLoadings.values()) {
			handler.cancel(true);
		}
		mLoadings.clear();
		for (Bitmap bitmap : mBitmaps.values()) {
			bitmap.recycle();
		}
		mBitmaps.clear();
		mPageKeys.clear();
		mViews.clear();
	}

	/**
	 * 取消页面pageKey的加载并释放其图片
	 */
	public void recycle(String pageKey) {
		// Loops over a copy of the keys because entries are removed inside the loop. The get never
		// returns null here, since each key was just read from the map and stored keys always have
		// non-null values.
		for (String url : new ArrayList<String>(mPageKeys.keySet())) {
			if (mPageKeys.get(url).equals(pageKey)) {
				mPageKeys.remove(url);
				SimpleHttpHandler loading = mLoadings.remove(url);
				if (loading != null) {
					loading.cancel(true);
				}
				Bitmap bitmap = mBitmaps.remove(url);
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}
}
