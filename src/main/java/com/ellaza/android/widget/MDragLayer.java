package com.ellaza.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ellaza.android.train.R;

/**
 * Pager of full-width cards: dragged with the finger (MViewScroller) or turned with
 * showPrevious/showNext. The listener hears each change of the card in view, and a row of dots
 * in the bottom pressHeight strip shows which one it is.
 */
public class MDragLayer extends MViewScroller {

	public interface OnSelectedChangedListener {
		void onSelectChanged(int newPosition);
	}

	private int mCurrentIndex = 0;
	private OnSelectedChangedListener mListener;
	private int mPressHeight, mSepWidth, mCirWidth;
	private Paint mNmPaint, mCurPaint;

	public MDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MDragLayer);
		mPressHeight = (int) a.getDimension(R.styleable.MDragLayer_pressHeight, 20);
		mSepWidth = (int) a.getDimension(R.styleable.MDragLayer_sepWidth, 20);
		mCirWidth = (int) a.getDimension(R.styleable.MDragLayer_cirWidth, 8);
		a.recycle();

		mNmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mNmPaint.setColor(0xffabaaaa);
		mCurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCurPaint.setColor(0xffffffff);
	}

	public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
		mListener = listener;
	}

	public void showPrevious() {
		showCard(mCurrentIndex - 1);
	}

	public void showNext() {
		showCard(mCurrentIndex + 1);
	}

	private void showCard(int index) {
		if (index >= 0 && index < getChildCount()) {
			scrollTo(index * getWidth(), 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The card nearest the view's centre is the one in view.
		int index = getWidth() == 0 ? 0 : (l + getWidth() / 2) / getWidth();
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		if (index != mCurrentIndex) {
			mCurrentIndex = index;
			if (mListener != null) {
				mListener.onSelectChanged(index);
			}
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		scrollTo(0, 0);
		mCurrentIndex = 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		// count dots with count - 1 gaps, centred; getScrollX keeps the row fixed on screen
		int x = (getWidth() - mCirWidth * count - mSepWidth * (count - 1)) / 2 + mCirWidth / 2
				+ getScrollX();
		int y = getHeight() - mPressHeight / 2;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x, y, mCirWidth / 2f, i == mCurrentIndex ? mCurPaint : mNmPaint);
			x += mCirWidth + mSepWidth;
		}
	}
}
