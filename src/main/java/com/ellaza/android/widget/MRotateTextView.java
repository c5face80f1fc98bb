/*
 * Draws its text rotated 45 degrees clockwise about a point that shifts with the view width. Only
 * drawing changes; measuring stays that of a normal TextView.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 实现45度角text的显示
 * 
 * 
 */
public class MRotateTextView extends TextView {
	
	public MRotateTextView(Context context) {
		this(context, null, android.R.attr.textViewStyle);
	}

	public MRotateTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public MRotateTextView(Context context, String imgUrl) {
		this(context, null, android.R.attr.textViewStyle);
	}

	public MRotateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {

		canvas.save();
		// The offsets scale with the width using integer division; a 108 px wide view shifts 72 px
		// right and 8 px up before rotating.
		canvas.translate(getWidth() * 36 / 54, getWidth() * -4 / 54);
		canvas.rotate(45);
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

}
