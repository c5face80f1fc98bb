/*
 * Fetches an image through a compression service URL that requests the screen size, optionally
 * crops it, and hands the result to the ImageTaskInterface. The Handler is created when the task
 * is built, so finish runs on that thread's looper. Each execute cancels the previous request. A
 * response whose handler is no longer the current httpHandler is dropped, so only the latest
 * request, and none after clean, reaches finish.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.net.SimpleHttpHandler;
import com.ellaza.android.train.tools.Tools;

/**
 * 图片读取工具
 * 
 */
public class ImageTask {

	private int mCutWidth, mCutHeight;
	private boolean isCutForSize = false;

	private SimpleHttpHandler httpHandler;

	private Handler mImageHandler = new Handler();

	/**
	 * 界面显示接口
	 * 
	 */
	public interface ImageTaskInterface {
		void finish(Drawable drawable);

		Context getContext();
	}

	private ImageTaskInterface imgView;

	public ImageTask(ImageTaskInterface iv) {
		this.imgView = iv;
	}

	/**
	 * 资源释放
	 */
	public void clean() {
		// Dropping the handler makes results already posted by the old request fail the check in
		// run.
		cancel(true);
		httpHandler = null;
	}

	/**
	 * 设置裁剪参数
	 * @param isCut
	 * @param w
	 * @param h
	 */
	public void setCutParams(boolean isCut, int w, int h) {
		this.isCutForSize = isCut;
		mCutWidth = w;
		mCutHeight = h;
	}

	/**
	 * 下载图片，完成后在主线程回调界面接口
	 * 
	 * @param url
	 */
	public void execute(String url) {
		String baseUrl = "http://images.example/api/image/compress?imageURL="
				+ Uri.encode(url);

		if (baseUrl.contains("?")) {
			baseUrl = new StringBuilder(baseUrl).append("&width=")
					.append(Configs.screenWidth).append("&height=")
					.append(Configs.screenHeight).toString();
		} else {
			baseUrl = new StringBuilder(baseUrl).append("?width=")
					.append(Configs.screenWidth).append("&height=")
					.append(Configs.screenHeight).toString();
		}

		// Earlier requests are cancelled before httpHandler is replaced. The final local handler
		// lets the callback tell whether it is still current. Responses are cached for one day.
		cancel(true);
		final SimpleHttpHandler handler = new SimpleHttpHandler("Accompany_imageTask",
				imgView.getContext());
		httpHandler = handler;
		httpHandler.setCache(HttpHandler.CacheType.ONE_DAY);
		httpHandler.setRequest(baseUrl, HttpHandler.HttpRequestType.GET);

		httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int resCode, String responseStatusLine,
					final byte[] data) {

				// Null data or a failed decode delivers nothing to the view.
				if (data == null)
					return;

				BitmapDrawable drawable = null;
				try {
					drawable = (BitmapDrawable) Tools.byteToDrawable(data, 1);
				} catch (Exception e) {
				}

				// image load ok
				if (drawable != null) {
					try {
						// The crop draws the image at full size, shifted left by segCut and up by
						// 10, and keeps a cutW by cutH window. Images wider than 120 pixels ignore
						// the set size: a 200-wide image gives 105 by 105 from x 50, y 10. If
						// cropping fails, the whole image is kept.
						if (isCutForSize) {

							int cutW = mCutWidth;
							int cutH = mCutHeight;
							int segCut = 45;

							if (drawable.getIntrinsicWidth() > 120) {
								cutW = 105;
								cutH = 105;
								segCut = 50;
							}

							Bitmap bitmap = Bitmap.createBitmap(cutW, cutH,
									Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bitmap);
							canvas.translate(-segCut, -10);
							drawable
									.setBounds(new Rect(0, 0, drawable
											.getIntrinsicWidth(), drawable
											.getIntrinsicHeight()));
							drawable.draw(canvas);

							// 使用裁剪后的图片
							drawable = new BitmapDrawable(bitmap);
						}
					} catch (Exception e) {
					}

					// 资源获取到后的处理
					try {
						// 如果它存在的话
						if (imgView != null) {

							final BitmapDrawable bitmapDrawable = drawable;

							mImageHandler.post(new Runnable() {

								@Override
								public void run() {
									// Delivered only if no newer execute or clean has replaced the
									// handler in the meantime.
									if (handler == httpHandler)
										imgView.finish(bitmapDrawable);
								}

							});

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		httpHandler.execute();
	}

	/**
	 * 取消任务
	 */
	public void cancel(boolean isStop) {
		// 如果没有正跑线程，那么不需要cancel
		if (httpHandler != null) {
			httpHandler.cancel(isStop);
		}
	}

}
