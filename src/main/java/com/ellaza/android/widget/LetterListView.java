/*
 * Draws 27 labels, "#" and then A to Z, in equal horizontal bands down the view and maps a touch's
 * y position to one band. mChoose remembers the last reported band, so the listener fires only
 * when the band changes. Lifting or cancelling resets it to -1, so the next touch reports its
 * letter even if it is the same one.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index strip: "#" then A to Z, one equal band each. A finger on the strip reports the
 * letter under it each time that letter changes.
 */
public class LetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a height of 540 the bands are 20 px and the text is 16 px, and the first baseline
		// sits 16 px down.
		float band = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(band * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, band * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			return true;
		}
		// With y = 250 and a height of 540: 250 / 540 * 27 = 12.5, truncated to 12, which is "L".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// A finger dragged above or below the view gives an index outside 0..26, so it is clamped
		// to "#" or "Z".
		index = Math.max(0, Math.min(index, LETTERS.length - 1));
		if (index != mChoose) {
			mChoose = index;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		// Returning true for every event, including the down, keeps the move events coming to this
		// view.
		return true;
	}
}
