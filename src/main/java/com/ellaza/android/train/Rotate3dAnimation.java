package com.ellaza.android.train;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY), from fromDegrees to toDegrees,
 * in perspective: the side turning away shrinks, and at 90 degrees the view is seen edge on.
 */
public class Rotate3dAnimation extends Animation {

	/** Eye distance in pixels, as android.graphics.Camera's default (8 inches at 72 per inch). */
	private static final float DEPTH = 576f;

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		double radians = Math.toRadians(mFromDegrees + (mToDegrees - mFromDegrees)
				* interpolatedTime);
		// A point x from the axis turns to x cos, at depth x sin, and is projected by DEPTH.
		Matrix matrix = t.getMatrix();
		matrix.setValues(new float[] { (float) Math.cos(radians), 0, 0, 0, 1, 0,
				(float) Math.sin(radians) / DEPTH, 0, 1 });
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
