/*
 * Holds the app's view animations as shared static instances: slide, fade, scale, zoom and rotate
 * effects, plus AnimationSet combinations. Static initializer blocks set their durations, offsets
 * and fills at class load. Four Rotate3dAnimation instances are created lazily on first request
 * instead. Every caller gets the same object, so a listener or setting applied to one field
 * affects every view that plays it.
 */
package com.ellaza.android.train;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class MAnimation {
	/**
	 * Push and solid animations run for 400 ms; zoom runs for 200 ms.
	 */
	public static final long push_DEFAULT_Duration_min = 400;
	public static final long solid_DEFAULT_Duration_min = 400;
	public static final long zoom_DEFAULT_Duration_min = 200;

	public static final long DEFAULT_Duration_min = 400;

	// Push
	public static final Animation push_left_in = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

	/**
	 * Offsets are fractions of the view's own size. Here X goes from 0 to -1, so the view slides
	 * one full width to the left and ends off screen.
	 */
	public static final Animation push_left_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

	/**
	 * X goes from -1 to 0, so the view starts one width to the left and slides into place.
	 */
	public static final Animation push_right_in = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

	public static final Animation push_right_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

	/**
	 * Y goes from 1 to 0, so the view rises from one height below into place.
	 */
	public static final Animation push_up_in = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
	public static final Animation push_up_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
	/**
	 * Y goes from -1 to 0, so the view drops in from one height above.
	 */
	public static final Animation push_down_in = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
	/**
	 * 给过滤动画用
	 */
	public static final Animation push_down_in_filter = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
	/**
	 * 给过滤动画用
	 */
	public static final Animation push_down_out_filter = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
	public static final Animation push_down_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
	/**
	 * 无动画
	 */
	public static final Animation push_none = new TranslateAnimation(0, 0, 0, 0);

	/**
	 * Only the two horizontal "out" animations get the listener. Each call replaces the listener
	 * set by any earlier caller.
	 */
	public static void setListener(Animation.AnimationListener al) {
		push_left_out.setAnimationListener(al);
		push_right_out.setAnimationListener(al);
	}

	/**
	 * In the static block, fade_in waits 600 ms and then runs for 300 ms; fade_out starts after 50
	 * ms.
	 */
	public static final Animation fade_in = new AlphaAnimation(0, 1);
	public static final Animation fade_out = new AlphaAnimation(1, 0);

	/**
	 * Only the Y scale changes, from 0 to 1, with the pivot at the view's top-left. The view
	 * therefore grows downward to full height over 600 ms.
	 */
	public static final Animation scale_height = new ScaleAnimation(1, 1, 0, 1,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

	/**
	 * The view scales between 80% and 100% around its centre.
	 */
	public static final Animation zoom_in = new ScaleAnimation(.8f, 1f, .8f, 1f,
			Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
	public static final Animation zoom_out = new ScaleAnimation(1f, .8f, 1f,
			.8f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
			.5f);
	/**
	 * No pivot is given, so the rotation turns around the view's top-left corner.
	 */
	public static final Animation zoom_gone = new RotateAnimation(0, 360);

	/**
	 * hyperspace_in combines a 400 ms spin around the centre with zoom_in, and its whole set is
	 * delayed by 400 ms. hyperspace_out combines a spin with zoom_out. The zoom_in and zoom_out
	 * instances are the same objects as the public fields.
	 */
	public static final AnimationSet hyperspace_in = new AnimationSet(true);
	public static final AnimationSet hyperspace_out = new AnimationSet(true);

	// animation entire
	private static Animation solid_in;
	private static Animation solid_out;
	private static Animation solid_in_right;
	private static Animation solid_out_right;

	/**
	 * On first call, the pivot is set at half of c_w and c_h; later calls return the cached
	 * instance and ignore their arguments. For example, a first call with 480 and 800 fixes the
	 * centre at 240 and 400, and a later call with 720 and 1280 still gets that pivot.
	 */
	public static Animation getSolidInAnimation(float c_w, float c_h) {
		if (null == solid_in) {
			float centerX = c_w / 2.0f;
			float centerY = c_h / 2.0f;
			solid_in = new Rotate3dAnimation(-90, 0, centerX, centerY);
			solid_in.setDuration(solid_DEFAULT_Duration_min);
			solid_in.setFillAfter(true);
			// The 400 ms start offset matches the un-delayed 400 ms out animation. Started
			// together, the out animation plays first and the in animation begins as it ends, 800
			// ms in total. fillAfter keeps the final frame afterwards.
			solid_in.setStartOffset(solid_DEFAULT_Duration_min);
			solid_in.setInterpolator(new AccelerateInterpolator());
		}
		return solid_in;
	}

	public static Animation getSolidOutAnimation(float c_w, float c_h) {
		if (null == solid_out) {
			float centerX = c_w / 2.0f;
			float centerY = c_h / 2.0f;
			solid_out = new Rotate3dAnimation(0, 90, centerX, centerY);
			solid_out.setDuration(solid_DEFAULT_Duration_min);
			solid_out.setInterpolator(new DecelerateInterpolator());
		}
		return solid_out;

	}

	/**
	 * This mirrors getSolidInAnimation with the angle sign flipped (90 to 0), pairing with
	 * getSolidOutRight's 0 to -90.
	 */
	public static Animation getSolidInRight(float c_w, float c_h) {
		if (null == solid_in_right) {
			float centerX = c_w / 2.0f;
			float centerY = c_h / 2.0f;
			solid_in_right = new Rotate3dAnimation(90, 0, centerX, centerY);
			solid_in_right.setDuration(solid_DEFAULT_Duration_min);
			solid_in_right.setFillAfter(true);
			solid_in_right.setStartOffset(solid_DEFAULT_Duration_min);
			solid_in_right.setInterpolator(new AccelerateInterpolator());
		}
		return solid_in_right;
	}

	public static Animation getSolidOutRight(float c_w, float c_h) {
		if (null == solid_out_right) {
			float centerX = c_w / 2.0f;
			float centerY = c_h / 2.0f;
			solid_out_right = new Rotate3dAnimation(0, -90, centerX, centerY);
			solid_out_right.setDuration(solid_DEFAULT_Duration_min);
			solid_out_right.setInterpolator(new DecelerateInterpolator());
		}
		return solid_out_right;

	}

	/**
	 * This field must stay declared above the static block, which configures it last. Static
	 * initializers run in textual order, so a block placed above the field would find it null.
	 */
	public static final Animation push_left_out_fill = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

	static {
		// Only push_none uses absolute zero offsets; its 600 ms duration keeps a view still for
		// that long without moving it.
		push_left_in.setDuration(push_DEFAULT_Duration_min);
		push_left_out.setDuration(push_DEFAULT_Duration_min);

		push_right_in.setDuration(push_DEFAULT_Duration_min);
		push_right_out.setDuration(push_DEFAULT_Duration_min);

		push_up_in.setDuration(push_DEFAULT_Duration_min);
		push_up_out.setDuration(push_DEFAULT_Duration_min);

		push_down_in.setDuration(push_DEFAULT_Duration_min);
		push_down_in_filter.setDuration(push_DEFAULT_Duration_min);
		push_down_out_filter.setDuration(push_DEFAULT_Duration_min);
		push_down_out.setDuration(push_DEFAULT_Duration_min);
		push_none.setDuration(600);

		fade_in.setDuration(300);
		fade_in.setStartOffset(600);
		fade_out.setDuration(300);
		fade_out.setStartOffset(50);

		scale_height.setDuration(600);

		zoom_in.setDuration(zoom_DEFAULT_Duration_min);
		zoom_out.setDuration(zoom_DEFAULT_Duration_min);
		zoom_gone.setDuration(400);

		Animation rai = new RotateAnimation(0, -360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rai.setDuration(400);
		hyperspace_in.addAnimation(rai);
		hyperspace_in.addAnimation(zoom_in);
		// The start offset is set on the set, so both the spin and zoom_in begin after 400 ms.
		hyperspace_in.setStartOffset(400);
		Animation rao = new RotateAnimation(360, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rao.setDuration(400);
		hyperspace_out.addAnimation(rao);
		hyperspace_out.addAnimation(zoom_out);

		push_left_out_fill.setFillAfter(true);
		push_left_out_fill.setDuration(400);
	}

	/**
	 * map_in fades from half to full opacity, and map_out fades from half to nothing. The 400 ms
	 * duration is set on each set rather than on its child.
	 */
	public static final AnimationSet map_in = new AnimationSet(true);
	public static final AnimationSet map_out = new AnimationSet(true);

	static {
		Animation fade_in = new AlphaAnimation(0.5f, 1f);
		fade_in.setInterpolator(new DecelerateInterpolator());
		map_in.addAnimation(fade_in);
		map_in.setDuration(400);

		Animation fade_out = new AlphaAnimation(0.5f, 0f);
		fade_out.setInterpolator(new DecelerateInterpolator());
		map_out.addAnimation(fade_out);
		map_out.setDuration(400);
	}

	/**
	 * Both suggest sets last 50 ms. suggest_in moves alpha from 0.8 to 1, suggest_out from 1 to 0.
	 * Their scale animations go from 1 to 1 on both axes, so size never changes.
	 */
	public static final AnimationSet suggest_in = new AnimationSet(true);
	public static final AnimationSet suggest_out = new AnimationSet(true);
	static {
		AlphaAnimation myAnimation_Alpha = new AlphaAnimation(0.8f, 1.0f);
		myAnimation_Alpha.setDuration(50);
		suggest_in.addAnimation(myAnimation_Alpha);
		ScaleAnimation temp_in = new ScaleAnimation(1f, 1f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		temp_in.setDuration(50);
		suggest_in.addAnimation(temp_in);
		AlphaAnimation myAnimation_Alpha2 = new AlphaAnimation(1.0f, 0f);
		myAnimation_Alpha2.setDuration(50);
		suggest_out.addAnimation(myAnimation_Alpha2);
		ScaleAnimation temp_out = new ScaleAnimation(1f, 1f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		temp_out.setDuration(50);
		suggest_out.addAnimation(temp_out);

	}
}
