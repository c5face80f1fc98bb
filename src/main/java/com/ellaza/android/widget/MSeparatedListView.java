/*
 * Splits a ListView's visible rows into an upper block and a lower block that slide apart around
 * one chosen row, and can slide them back together. startSeparate measures the visible heights
 * above and below that row and creates two TranslateAnimations. These animations are never
 * attached to a view, so dispatchDraw polls them each frame and turns their X translation into
 * vertical offsets. dispatchDraw then paints the upper rows, the chosen row and the lower rows in
 * three clipped passes, painting the saved background itself in each one. startMerge runs the same
 * offsets back toward zero, and stopSeparate returns to ordinary list drawing.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

/**
 * 自定义ListView, 支持可以分离成两半, 并将选定的item单独显示在两半里面.
 */
public class MSeparatedListView extends ListView {

	/** 滑动时间 */
	private static final long SCROLL_TIME = 600;

	/**
	 * Scratch object shared by both animation polls in dispatchDraw; each use clears it first so
	 * the previous reading is not carried over.
	 */
	private static final Transformation EMPTY_TRANSFORM = new Transformation();

	/** 是否分离两半 */
	private boolean isDoSeparate = false;

	/** 上部分滑动距离的最后一次Y值 */
	private int mLastTopY;

	/** 下部分滑动距离的最后一次Y值 */
	private int mLastBottomY;

	/** 上部分已滑动的距离 */
	private int mSlipTopMoveY = 0;

	/** 下部分已滑动的距离 */
	private int mSlipBottomMoveY = 0;

	/** 分离上下方的动画 */
	private Animation mTopAnimation = null;

	/**
	 * Counterpart of mTopAnimation for the rows below the chosen one.
	 */
	private Animation mBottomAnimation = null;

	/** 点击项目的消失动画 */
	private Animation mMyAlphaAnimation = null;

	/** 当前列表项目 */
	private int mCurrentPosition = 0;

	/** 顶部要滑动的距离 */
	private int mTopHeight = 0;

	/** 底部要滑动的距离 */
	private int mBottomHeight = 0;

	// 由于在重绘的时候, 要改ListView的背景色, 所以需要把最原始的背景色保存一下备用
	private Drawable mBgDrawable;

	public MSeparatedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);

		// The background is taken off the view and kept so that dispatchDraw can paint it inside
		// each clipped block; the gap that opens between the sliding blocks is left without it.
		mBgDrawable = getBackground();
		setBackgroundDrawable(null);

		// Fades the chosen row from opaque to transparent over 300 ms when a separation starts.
		mMyAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		mMyAlphaAnimation.setDuration(300);
	}

	public MSeparatedListView(Context context) {
		this(context, null, android.R.attr.listViewStyle);
	}

	public MSeparatedListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public void startSeparate() {
		startSeparate(0);
	}

	/**
	 * The new animations run from 0 to the negative of each height while mSlipTopMoveY and
	 * mSlipBottomMoveY keep their totals, so a top offset of 200 falls back to 0. Resetting
	 * mLastTopY and mLastBottomY makes the first delta start from the new animation's zero. The
	 * offsets are applied only while isDoSeparate is still true.
	 */
	public void startMerge() {
		setVisibility(View.VISIBLE);
		mLastTopY = 0;
		mLastBottomY = 0;
		if (mTopHeight != 0) {
			mTopAnimation = new TranslateAnimation(0, -mTopHeight, 0, 0);
			mTopAnimation.setDuration(SCROLL_TIME);
			mTopAnimation.startNow();
			mTopAnimation.setInterpolator(new DecelerateInterpolator());
			mTopAnimation.initialize(0, 0, 0, 0);
		}
		if (mBottomHeight != 0) {
			mBottomAnimation = new TranslateAnimation(0, -mBottomHeight, 0, 0);
			mBottomAnimation.setDuration(SCROLL_TIME);
			mBottomAnimation.startNow();
			mBottomAnimation.setInterpolator(new AccelerateInterpolator());
			mBottomAnimation.initialize(0, 0, 0, 0);
		}
		invalidate();
	}

	/**
	 * 启动分离两半的动画。
	 * 
	 * @param position
	 *            浮动的项目位置。
	 */
	public void startSeparate(int position) {
		// Position is an adapter index; with an empty adapter or a position past the last item,
		// nothing changes.
		int count = getAdapter().getCount();
		if (count < 1 || position >= count) {
			return;
		}

		int firstPosition = this.getFirstVisiblePosition();
		// Converts to a child index: with the first visible item at adapter position 5 and
		// position 7, the chosen row is child 2, so children 0 and 1 form the upper block.
		mCurrentPosition = position - firstPosition;

		mTopHeight = 0;
		for (int i = 0; i < mCurrentPosition; i++) {
			View itemView = this.getChildAt(i);
			if (itemView != null) {
				Rect rect = new Rect();
				// Only the on-screen part of each row counts, so a row half scrolled off adds half
				// its height.
				itemView.getLocalVisibleRect(rect);
				mTopHeight += rect.height();
			}
		}

		mBottomHeight = 0;
		for (int i = mCurrentPosition + 1; i < this.getChildCount(); i++) {
			View itemView = this.getChildAt(i);
			if (itemView != null) {
				Rect rect = new Rect();
				itemView.getLocalVisibleRect(rect);
				mBottomHeight += rect.height();
			}
		}

		// A block of zero height gets no new animation.
		if (mTopHeight != 0) {
			mTopAnimation = new TranslateAnimation(0, mTopHeight, 0, 0);
			mTopAnimation.setDuration(SCROLL_TIME);
			mTopAnimation.startNow();
			mTopAnimation.setInterpolator(new LinearInterpolator());
			mTopAnimation.initialize(0, 0, 0, 0);
		}
		if (mBottomHeight != 0) {
			mBottomAnimation = new TranslateAnimation(0, mBottomHeight, 0, 0);
			mBottomAnimation.setDuration(SCROLL_TIME);
			mBottomAnimation.startNow();
			mBottomAnimation.setInterpolator(new AnticipateOvershootInterpolator());
			mBottomAnimation.initialize(0, 0, 0, 0);
		}

		View myView = this.getChildAt(mCurrentPosition);
		if (myView != null) {
			myView.startAnimation(mMyAlphaAnimation);
		}

		// Offsets restart at zero for each separation, so a new start discards any earlier slide.
		mSlipTopMoveY = mLastTopY = 0;
		mSlipBottomMoveY = mLastBottomY = 0;

		isDoSeparate = true;
		invalidate();
	}

	public void stopSeparate() {
		isDoSeparate = false;
		this.invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Bounds are refreshed every frame so the background follows size changes in both drawing
		// paths.
		if (mBgDrawable != null) {
			mBgDrawable.setBounds(0, 0, getWidth(), getHeight());
		}
		if (isDoSeparate) {
			int count = getChildCount();
			if (count <= 0) {
				return;
			}

			boolean bInvalidateAgain = false;

			if (mTopAnimation != null && !mTopAnimation.hasEnded()) {
				Transformation t = EMPTY_TRANSFORM;
				t.clear();
				// getTransformation fills t for the current drawing time and returns true while
				// the animation has more frames. TranslateAnimation moves along X, so matrix entry
				// 2, the X translation, is read as the vertical distance.
				if (mTopAnimation.getTransformation(getDrawingTime(), t)) {
					float[] values = new float[9];
					t.getMatrix().getValues(values);
					// Only the change since the last frame is added: readings of 30 and then 75
					// add 30 and then 45, for a total of 75.
					int moveY = (int) values[2] - mLastTopY;
					mLastTopY = (int) values[2];
					mSlipTopMoveY += moveY;
					bInvalidateAgain = true;
				}
			}

			if (mBottomAnimation != null && !mBottomAnimation.hasEnded()) {
				Transformation t = EMPTY_TRANSFORM;
				t.clear();
				if (mBottomAnimation.getTransformation(getDrawingTime(), t)) {
					float[] values = new float[9];
					t.getMatrix().getValues(values);
					int moveY = (int) values[2] - mLastBottomY;
					mLastBottomY = (int) values[2];
					mSlipBottomMoveY += moveY;
					bInvalidateAgain = true;
				}
			}

			// drawChild第二个参数表示要绘制的View
			// mCurrentPosition 表示该View在ListView里面的位置(第几项)
			// canvas.clipRect() 表示裁剪区域

			// 剩余的未划过的区域
			int leavTop = mTopHeight - mSlipTopMoveY;
			// The upper block is clipped to the part not yet slid away and shifted up by the
			// offset. With mTopHeight 200 and an offset of 50, the clip covers 0 to 150 and shows
			// the content that lay at 50 to 200.
			canvas.save();

			// 保持View原始大小，放在原始位置
			Rect rect = new Rect(0, 0, getWidth(), leavTop);
			canvas.clipRect(rect);
			// 这里要把画布向上移动
			canvas.translate(0, -mSlipTopMoveY);
			if (mBgDrawable != null) {
				mBgDrawable.draw(canvas);
			}
			for (int i = 0; i < mCurrentPosition; i++) {
				View child = getChildAt(i);
				if (child != null) {
					drawChild(canvas, child, getDrawingTime());
				}
			}
			canvas.restore();

			// The target row is drawn clipped to its own bounds in the list.
			View myView = this.getChildAt(mCurrentPosition);
			// The height stays 0 when the chosen child does not exist, so the lower block then
			// starts right at mTopHeight.
			int myHeight = 0;
			if (myView != null) {
				myHeight = myView.getMeasuredHeight();
				Rect rc = new Rect();
				myView.getHitRect(rc);

				// 保持一个项目的高度
				rc.bottom = rc.top + myView.getMeasuredHeight();
				canvas.save();
				// The chosen row is drawn in place, unmoved, over its own coat of background.
				canvas.clipRect(rc);
				if (mBgDrawable != null) {
					mBgDrawable.draw(canvas);
				}
				drawChild(canvas, myView, getDrawingTime());
				canvas.restore();
			}

			// 剩余的未划过的区域
			leavTop = mTopHeight + myHeight + mSlipBottomMoveY;
			// The lower block starts at the chosen row's bottom plus the offset and is shifted
			// down by the same amount, so its first row stays at the clip's top edge. With
			// mTopHeight 200, a row height of 60 and an offset of 40, the clip starts at 300.
			canvas.save();

			// 从leavTop开始一直画到View底部
			Rect rc = new Rect(0, leavTop, getWidth(), getMeasuredHeight() * mBottomHeight);
			canvas.clipRect(rc);
			canvas.translate(0, mSlipBottomMoveY);
			if (mBgDrawable != null) {
				mBgDrawable.draw(canvas);
			}
			for (int i = mCurrentPosition + 1; i < count; i++) {
				View child = getChildAt(i);
				if (child != null) {
					drawChild(canvas, child, getDrawingTime());
				}
			}
			canvas.restore();

			// Another frame is requested only while an animation still yields values, which keeps
			// the polling going.
			if (bInvalidateAgain) {
				invalidate();
			}
		} else {
			if (mBgDrawable != null) {
				mBgDrawable.draw(canvas);
			}
			// When not separated, the background is drawn first and the normal list rows go on top
			// of it.
			super.dispatchDraw(canvas);
		}
	}
}
