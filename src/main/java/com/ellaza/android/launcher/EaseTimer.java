/*
 * Interpolates a rotation and a scale from start to end keyframe values over a duration, after an
 * optional delay, along a cosine ease-in-out curve. A new timer starts finished, so callers call
 * reset before the first frame. They then call update once per frame with the current time. The
 * first update after reset fixes the start time.
 */
package com.ellaza.android.launcher;

/**
 * 移动时间类
 * 
 */
public class EaseTimer {
	/** 关键帧数据 */
	private AnimState keyframes;
	/** 时间 */
	private long duration = 500; // 单位毫秒
	/** 开始时间 */
	private long startTime = -1; // 单位毫秒
	/** 是否已结束 */
	private boolean finished = true;

	/** 延迟 */
	private long delay = 0;

	/**
	 * 
	 * @param keyframe
	 *            关键帧,AnimState实例化
	 */
	public EaseTimer(AnimState keyframe) {
		if (null != keyframe) {
			keyframes = keyframe;
		}
	}

	/**
	 * 设置延迟时间
	 * 
	 * @param delay
	 *            时间,单位毫秒
	 */
	public final void setDelay(long delay) {
		this.delay = delay;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * 重新开始
	 */
	public final void reset() {
		// -1 makes the next update take its time as the start time.
		startTime = -1;
		finished = false;
	}

	/**
	 * 是否已结束
	 * 
	 * @return
	 */
	public final boolean isFinished() {
		return finished;
	}

	/**
	 * 
	 * @param timeNow
	 * @param outResults
	 * @return
	 */
	public final boolean update(long timeNow, AnimValues outResults) {
		boolean more = true;

		if (finished) {
			more = false;
		} else {
			if (startTime == -1) {
				startTime = timeNow;
			}

			long elapsed = timeNow - startTime;
			if (elapsed < delay) {
				more = true;

				// During the delay the start values are written unchanged.
				outResults.rotation = keyframes.angle;
				outResults.scaleValue = keyframes.y;
				outResults.flags = keyframes.mode;
			} else {
				// This is the fraction of the duration elapsed past the delay. With delay 0,
				// duration 500 and start 1000, time 1250 gives 0.5, which eases to 0.5, so a
				// rotation from 360 to 0 yields 180.
				float delta = (float) (timeNow - startTime - delay) / duration;
				boolean bAudit = false;

				// Reaching or passing the end writes the exact end values and marks the timer
				// finished, yet this call still returns true; only later calls return false.
				if (delta >= 1.0f) {
					bAudit = true;
				}

				delta = Math.max(Math.min(delta, 1.0f), 0.0f);

				if (!bAudit) {
					if (delta >= 0.0f && delta <= 1.0f) {
						more = true;

						float deltaX = keyframes.x - keyframes.angle;
						float deltaY = keyframes.scale - keyframes.y;

						outResults.rotation = keyframes.angle + deltaX
								* easeInOut(delta);
						outResults.scaleValue = keyframes.y + deltaY
								* easeInOut(delta);

						outResults.flags = keyframes.mode;
					}
				} else {
					outResults.rotation = keyframes.x;
					outResults.scaleValue = keyframes.scale;

					outResults.flags = keyframes.mode;

					finished = true;
				}
			}
		}

		return more;
	}

	/**
	 * 缓动插值
	 * 
	 * @param t
	 * @return
	 */
	private static float easeInOut(float t) {
		// Maps 0 to 0, 0.5 to 0.5 and 1 to 1, moving slowly near both ends.
		return 0.5f + (float) Math.cos((t + 1) * Math.PI) / 2;
	}

	/**
	 * 起止关键帧数据
	 */
	public static class AnimState {
		/** 起始角度 */
		public float angle;
		/** 结束角度 */
		public float x;
		/** 起始缩放 */
		public float y;
		/** 结束缩放 */
		public float scale;

		public int mode;
	}

	/**
	 * 当前帧的插值结果
	 */
	public static class AnimValues {
		/** 当前角度 */
		public float rotation;
		/** 当前缩放 */
		public float scaleValue;

		public int flags;
	}
}
