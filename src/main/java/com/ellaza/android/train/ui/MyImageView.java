/*
 * An ImageView bound to an ImageCache and a URL. When drawing finds its bitmap recycled, it clears
 * the image and asks the cache to set the drawable again instead of drawing.
 */
package com.ellaza.android.train.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellaza.android.train.common.ImageCache;

/**
 * 显示ImageCache中图片的ImageView; 图片被缓存回收后重新向缓存请求
 */
public class MyImageView extends ImageView {

	private ImageCache mImageCache;
	private String mUrl;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 绑定提供图片的缓存和图片地址
	 */
	public void setImageCache(ImageCache imageCache, String url) {
		mImageCache = imageCache;
		mUrl = url;
	}

	/**
	 * 释放显示的图片
	 */
	public void recycle() {
		setImageDrawable(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
				&& ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
			// Drawing a recycled bitmap throws, so this draw is skipped; without a bound cache and
			// URL the view just stays empty.
			setImageDrawable(null);
			if (mImageCache != null && mUrl != null) {
				mImageCache.setDrawableCache(mUrl, this);
			}
			return;
		}
		super.onDraw(canvas);
	}
}
