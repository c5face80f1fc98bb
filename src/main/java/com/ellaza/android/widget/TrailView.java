/*
 * Draws one marker that glides across a map from a start coordinate to a target coordinate. The
 * caller sets the MapView, the marker drawable and both points, then calls startAnimation, which
 * builds an interpolator over the longitude and latitude E6 values. Each dispatchDraw samples it
 * at the drawing time, converts the point to pixels through the map's projection, draws the marker
 * there and posts another invalidate, so the view keeps redrawing. When sampling stops returning
 * values, the listener receives onAnimationEnd with the final point. The group intercepts every
 * touch.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;

public class TrailView extends ViewGroup {

	private MyAnimation myAnimation;
	/**
	 * True from startAnimation until the interpolator reports that it is done; the marker is drawn
	 * only while this is true.
	 */
	private boolean isAnimating = false;
	// 当前模拟点的地理坐标
	private GeoPoint mSimGeoPoint;
	// 下一个模拟点的地理坐标
	private GeoPoint mTmpSimGeoPoint;
	// mapView
	private MapView mMapView;
	// 用于绘制模拟点的Dradable
	private Drawable mSimLocDrawable = null;
	// 滑动接口
	private TrailViewInterface onTrailViewInterface;
	
	public TrailView(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public TrailView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	public TrailView(Context context, String imgUrl) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public TrailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public void setMapView(MapView mapview) {
		this.mMapView = mapview;
	}

	/**
	 * 设置用于绘制模拟光标的Dradable
	 * 
	 * @param drawable
	 */
	public void setSimLocDrawable(Drawable drawable) {
		if (drawable != null) {
			this.mSimLocDrawable = drawable;
			int w = mSimLocDrawable.getIntrinsicWidth();
			int h = mSimLocDrawable.getIntrinsicHeight();
			// The bounds put the drawable's bottom center on the origin, so after translating to
			// the point's pixel the marker's base sits on the location; a 20x30 drawable gets
			// (-10, -30, 10, 0).
			mSimLocDrawable.setBounds(new Rect(-w / 2, -h, w / 2, 0));
			this.postInvalidate();
		}
	}

	/**
	 * 设定模拟点开始的地理坐标
	 * 
	 * @param geoPoint
	 */
	public void setSimGeoPoint(GeoPoint geoPoint) {
		this.mSimGeoPoint = geoPoint;
	}

	public void setTmpSimGeoPoint(GeoPoint geoPoint) {
		this.mTmpSimGeoPoint = geoPoint;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is sent to this view's own onTouchEvent instead of to any child.
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (isAnimating) {
			Point mSimLocPoint = null;
			boolean ishas = false;
			if (myAnimation != null) {
				float[] values = new float[2];
				ishas = myAnimation.getTransformation(
						getDrawingTime(), values);
				if (ishas) {
					int x = (int) values[0];
					int y = (int) values[1];
					// Row 0 of the parameters holds longitude and row 1 latitude, so values[1] and
					// values[0] are passed as (y, x).
					mSimGeoPoint = new GeoPoint(y, x);
				}
			}
			// When sampling returns false the flag is cleared and the listener is told once; the
			// last point is still drawn in this frame.
			if (!ishas) {
				isAnimating = false;
				if (onTrailViewInterface != null)
					onTrailViewInterface
							.onAnimationEnd(isAnimating, mSimGeoPoint);
			}
			// 转化得到模拟点的屏幕坐标
			mSimLocPoint = mMapView.getProjection().toPixels(mSimGeoPoint,
					null);
			
			if (mSimLocDrawable != null && mSimLocPoint != null) {
				canvas.save();
				canvas.translate(mSimLocPoint.x, mSimLocPoint.y);
				mSimLocDrawable.draw(canvas);
				canvas.restore();
			}
		}
		
		// Posted on every frame, even when nothing is animating.
		this.postInvalidate();
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * Both points must be set first. Each parameter row is one axis, with the start in column 0
	 * and the target in column 1; the move lasts 400 ms.
	 */
	public void startAnimation() {
		float[][] params = new float[2][2];
		params[0][0] = mSimGeoPoint.getLongitudeE6();
		params[1][0] = mSimGeoPoint.getLatitudeE6();
		params[0][1] = mTmpSimGeoPoint.getLongitudeE6();
		params[1][1] = mTmpSimGeoPoint.getLatitudeE6();
		myAnimation = new MyAnimation(params);
		myAnimation.setDuration(400);
		myAnimation.startNow();
		isAnimating = true;
		this.postInvalidate();
	}

	private class MyAnimation {
		private long mDuration = 500;
		private long mStartTime = -1;
		private long mStartOffset = 0;
		/**
		 * Stays true until startNow, so an interpolator that was never started returns false.
		 */
		private boolean mEnd = true;
		private float[][] mParams;

		public MyAnimation(float[][] params) {
			mParams = params;
		}

		public void setDuration(long duration) {
			mDuration = duration;
		}

		public void startNow() {
			mStartTime = -1;
			mEnd = false;
		}

		/**
		 * 使用此方法来获取在两个GeoPoint中插值的一个移动Animation
		 * 
		 * @param when
		 *            当前系统运行时间
		 * @param values
		 *            当前传递的数组，用以返回当前state下的两个GeoPoint参数经纬度
		 */
		public boolean getTransformation(long when, float[] values) {
			if (mEnd)
				return false;

			// The first sample fixes the start time, so the clock starts at the first drawn frame
			// and not at startNow.
			if (mStartTime == -1) {
				mStartTime = when;
			}

			if (when - mStartTime < mStartOffset) {
				for (int i = 0, len = mParams.length; i < len
						&& i < values.length; i++) {
					values[i] = mParams[i][0];
				}
				return true;
			}

			boolean hasEnd = false;
			// With a 400 ms duration and 100 ms elapsed, normalizedTime is 0.25, which the curve
			// turns into about 0.146 of the way.
			float normalizedTime = (float) (when - mStartTime - mStartOffset)
					/ (float) mDuration;
			hasEnd = normalizedTime >= 1;
			normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);
			// At or past the end, the exact target values are written and mEnd is set; this call
			// returns true and the next returns false.
			if (hasEnd) {
				for (int i = 0, len = mParams.length; i < len
						&& i < values.length; i++) {
					values[i] = mParams[i][1];
				}
				mEnd = true;
			} else if (normalizedTime >= 0 && normalizedTime <= 1) {
				// 当前时刻在Animation执行时间范围内
				for (int i = 0, len = mParams.length; i < len
						&& i < values.length; i++) {
					float seg = mParams[i][1] - mParams[i][0];
					float tmp = getInterpolation(normalizedTime);
					values[i] = mParams[i][0] + tmp * seg;
				}
			}
			return true;
		}

		public float getInterpolation(float input) {
			// 余弦拐点算法
			return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
		}
	}

	public void setOnTrailViewInterface(TrailViewInterface onTrailViewInterface) {
		this.onTrailViewInterface = onTrailViewInterface;
	}

	public static interface TrailViewInterface {
		/**
		 * isAnimating is always false when this is called.
		 */
		public void onAnimationEnd(boolean isAnimating, GeoPoint point);
	}
}
