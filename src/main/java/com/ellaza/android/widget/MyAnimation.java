package com.ellaza.android.widget;

import com.ellaza.android.launcher.EaseTimer;

/**
 * Two values eased together from their from to their to over the duration, with the same
 * cosine-eased timer the launcher moves its items with (EaseTimer). The clock starts at the first
 * getTransformation; the frame that reaches the end still counts, and after it hasEnded is true.
 */
public class MyAnimation {

	public static class MyAnimaParam {
		public float fromX, toX, fromY, toY;
	}

	public static class MyAnimaValue {
		public float valueX, valueY;
	}

	private EaseTimer timer;

	public MyAnimation(MyAnimaParam param) {
		// EaseTimer eases angle to x and y to scale.
		EaseTimer.AnimState keyframe = new EaseTimer.AnimState();
		keyframe.angle = param.fromX;
		keyframe.x = param.toX;
		keyframe.y = param.fromY;
		keyframe.scale = param.toY;
		timer = new EaseTimer(keyframe);
	}

	public void setDuration(long duration) {
		timer.setDuration(duration);
	}

	public void startNow() {
		timer.reset();
	}

	public boolean hasEnded() {
		return timer.isFinished();
	}

	public boolean getTransformation(long drawingTime, MyAnimaValue value) {
		EaseTimer.AnimValues values = new EaseTimer.AnimValues();
		boolean more = timer.update(drawingTime, values);
		value.valueX = values.rotation;
		value.valueY = values.scaleValue;
		return more;
	}
}
