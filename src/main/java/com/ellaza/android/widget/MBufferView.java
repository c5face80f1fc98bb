/*
 * Paints pairs of drawable resources side by side into an offscreen RGB_565 bitmap the size of the
 * view, and onDraw copies that bitmap to the screen. Ids given before the view has a size are kept
 * and drawn in onSizeChanged. New drawings add to the bitmap; nothing clears earlier content.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义的队列化Buffer， 用来显示叠加显示的图片
 * 
 */
public class MBufferView extends View {

	public MBufferView(Context context) {
		this(context, null);
	}

	public MBufferView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	public MBufferView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Bitmap mBitmap;

	private int[] mPendingIds;

	/**
	 * Returns false while the view has no size. On a size change, the old bitmap's content is
	 * copied to the top-left of the new one.
	 */
	private boolean ensureBitmap() {
		int w = getWidth(), h = getHeight();
		if (w <= 0 || h <= 0)
			return false;
		if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
			Bitmap old = mBitmap;
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			if (old != null)
				new Canvas(mBitmap).drawBitmap(old, 0, 0, null);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mPendingIds != null) {
			int[] ids = mPendingIds;
			mPendingIds = null;
			setDrawableResIds(ids);
		} else if (mBitmap != null) {
			ensureBitmap();
		}
	}

	/**
	 * 成对地把图片资源画到缓冲位图上
	 * 
	 * @param ids
	 */
	public void setDrawableResIds(int[] ids) {

		if (!ensureBitmap()) {
			mPendingIds = ids;
			return;
		}
		Canvas c = new Canvas(mBitmap);

		int len = ids.length;

		// 获取到相应的偏移参数
		int segH = 0;
		Drawable pdrawble, ndrawable;
		// Ids are taken in pairs, and an odd last id is unused. Each row starts at x 10 with the
		// second drawable right after the first, and each next row is lower by the first
		// drawable's height: first heights 30 and 40 give rows at y 10, 40 and 80.
		for (int i = 0; i < len / 2; i++) {
			pdrawble = getContext().getResources().getDrawable(ids[i * 2]);
			ndrawable = getContext().getResources().getDrawable(ids[i * 2 + 1]);

			int pH = pdrawble.getIntrinsicHeight();
			int pW = pdrawble.getIntrinsicWidth();

			int nH = ndrawable.getIntrinsicHeight();
			int nW = ndrawable.getIntrinsicWidth();

			// 处理正常偏移位置
			pdrawble.setBounds(new Rect(10, segH + 10, pW + 10, segH + 10 + pH));
			ndrawable.setBounds(new Rect(pW + 10, segH + 10, pW + 10 + nW, segH
					+ 10 + nH));

			segH += pH;

			pdrawble.draw(c);
			ndrawable.draw(c);
		}

		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, new Paint());
		}
	}

}
