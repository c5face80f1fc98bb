/*
 * Draws its background image itself, behind the children and shifted left by an offset that
 * onScrolling changes. The constructor takes the background set through attributes and removes it
 * from the view. onSizeChanged sizes the image, and onScrolling turns a scroll distance into a new
 * offset and redraws.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 实现带图片的背景图片 实现背景图片滚动的效果
 * 
 * 
 */
public class MRelativeLayout extends RelativeLayout {

	private Drawable mBackGround;
	private int mPicW;
	private int mScrollOffsetX = 150;
	private int mStartOffest = 150;

	public MRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBackGround = super.getBackground();
		if (mBackGround != null) {
			mBackGround.setBounds(0, 0, mBackGround.getIntrinsicWidth(), mBackGround
					.getIntrinsicHeight());
		}
		// Cleared so the platform does not also draw the background unshifted.
		super.setBackgroundDrawable(null);
	}

	public MRelativeLayout(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public MRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mBackGround != null) {
			canvas.save();
			canvas.translate(-mScrollOffsetX, 0);
			mBackGround.draw(canvas);
			canvas.restore();
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mBackGround != null) {
			int nPicH = mBackGround.getIntrinsicHeight();
			mPicW = mBackGround.getIntrinsicWidth();
			// The image is widened to at least 1.5 times the view width, rounded, and made at
			// least as tall as the view; for example, width 480 with an intrinsic width of 600
			// gives 720.
			if (w * 1.5 > mPicW) {
				mPicW = (int) (w * 1.5 + 0.5);
			}
			nPicH = Math.max(nPicH, h);
			mBackGround.setBounds(0, 0, mPicW, nPicH);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 滚动背景图片
	 * 
	 * @param count
	 *            滚动控件的子view数量
	 * @param childWidth
	 *            子view的宽
	 * @param scrollX
	 *            滚动的距离
	 */
	public void onScrolling(int count, int childWidth, int scrollX) {
		if (mBackGround != null) {
			// The offset is one fifteenth of the scroll plus 150, so a scroll of 900 gives 210. It
			// is kept only while mPicW minus the width, 240 for the numbers above, is not smaller.
			int tmpX = (int) (scrollX / 15.0f) + mStartOffest;

			if (tmpX <= (mPicW - getWidth()) && tmpX != mScrollOffsetX) {
				mScrollOffsetX = tmpX;
				invalidate();
			}
		}
	}

}
