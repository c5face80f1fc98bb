/*
 * Spins its image about its own centre as a loading indicator. start builds a new rotation each
 * time, and stop clears it.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 旋转的加载图标
 */
public class MProgressView extends ImageView {

	public MProgressView(Context context) {
		super(context);
	}

	public MProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始旋转
	 */
	public void start() {
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn per second, repeated with no end.
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		// A constant speed means there is no pause where one turn joins the next.
		anim.setInterpolator(new LinearInterpolator());
		// Calling start again replaces the running rotation with a new one that begins at 0
		// degrees.
		startAnimation(anim);
	}

	/**
	 * 停止旋转, 未开始时也可调用
	 */
	public void stop() {
		clearAnimation();
	}
}
