/*
 * Keeps the markers for the device's own position and for a user-chosen simulated position in one
 * list, which backs the ItemizedOverlay through size and createItem; populate is called after each
 * list change so the base overlay re-reads the items. Own-location fixes replace the item at index
 * 0, while the simulated item is appended. A confirmed single tap, allowed only when
 * Configs.CHANGE_LOC is set, moves the simulated marker. Once a previous simulated point exists,
 * the tap also starts a MyAnimation that draw advances frame by frame, drawing the marker at an
 * interpolated position until it ends.
 */
package com.ellaza.android.train;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * 定位图层:我身在何处.
 */
public class MLocOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private OverlayItem myLocItem;
	private OverlayItem simLocItem;
	private Drawable mMyLocTip;
	private Drawable mSimLocTip;
	private MapView mMapView;

	private GeoPoint mTmpSimGeoPoint;
	/**
	 * Simulated point currently shown and the start of any new animation. Each animated frame
	 * overwrites it, and the last frame leaves it at the end point. It stays null until the first
	 * tap.
	 */
	private GeoPoint mSimGeoPoint;

	private MyAnimation myAnimation;
	/**
	 * Set by startAnimation and cleared by the first draw after the animation reports no more
	 * frames.
	 */
	private boolean isAnimating = false;

	public MLocOverlay(Context context,
			Drawable defaultMarker, Drawable selected,
			LayoutInterface lif, MapView mapview) {
		super(boundCenterBottom(defaultMarker));
		mMyLocTip = boundCenterBottom(context.getResources().getDrawable(
				R.drawable.ic_my_loc));
		mSimLocTip = boundCenterBottom(context.getResources().getDrawable(
				R.drawable.ic_sim_loc));
		mMapView = mapview;
		populate();
	}

	public void setMyLocDrawable(Drawable drawable) {

	}

	public void setSimLocDrawable(Drawable drawable) {
		
	}

	public void setMyLocTip(Drawable drawable) {

	}

	public void setSimLocTip(Drawable drawable) {

	}

	public void setMapFooterHeight(int height) {
	}

	/**
	 * Replaces the own-location item with one at the new fix, ignoring null. Degrees become
	 * integer microdegrees by multiplying by 1E6 and truncating, e.g. 39.9 becomes 39900000.
	 */
	public void onLocationChanged(Location loc) {
		if (loc != null) {
			synchronized (mOverlays) {
				if (myLocItem != null) {
					mOverlays.remove(myLocItem);
				}
				GeoPoint gp = new GeoPoint((int) (loc.getLatitude() * 1E6),
						(int) (loc.getLongitude() * 1E6));
				myLocItem = new OverlayItem(gp, "", "");
				myLocItem.setMarker(mMyLocTip);
				mOverlays.add(0, myLocItem);
				populate();
			}
		}
	}

	/**
	 * Only records the pending simulated point. Nothing moves until addSimLocOverlay or a tap uses
	 * it.
	 */
	public void onSimLocationChanged(GeoPoint loc) {
		if (loc != null) {
			mTmpSimGeoPoint = loc;
		}
	}

	private void startAnimation() {
		// Both a start point (shown) and an end point (pending) are needed; without either nothing
		// is animated.
		if (mSimGeoPoint == null || mTmpSimGeoPoint == null) {
			return;
		}

		// 第一行为经度的起止值，第二行为纬度的起止值
		float[][] mParams = new float[2][2];
		// Row 0 is longitude and row 1 latitude, so getTransformation writes longitude into mp[0]
		// and latitude into mp[1].
		mParams[0][0] = mSimGeoPoint.getLongitudeE6();
		mParams[0][1] = mTmpSimGeoPoint.getLongitudeE6();
		mParams[1][0] = mSimGeoPoint.getLatitudeE6();
		mParams[1][1] = mTmpSimGeoPoint.getLatitudeE6();
		myAnimation = new MyAnimation(mParams);
		myAnimation.setDuration(400);
		myAnimation.startNow();
		isAnimating = true;
		mMapView.invalidate();
	}

	// 要覆写的这个方法，加载每一项OverlayItem对象
	@Override
	protected OverlayItem createItem(int i) {
		OverlayItem item = mOverlays.get(i);
		if (isAnimating && true) {
			// While animating, the simulated item is swapped for a fresh item at mSimGeoPoint, so
			// the list keeps the target and only the drawn marker moves.
			if (item == simLocItem) {
				item = new OverlayItem(mSimGeoPoint, "", "");
				item.setMarker(mSimLocTip);
			}
		}
		return item;
	}

	// 要覆写的这个方法，返回有多少项
	@Override
	public int size() {
		return mOverlays.size();
	}

	public GeoPoint getSimLoc() {
		return mTmpSimGeoPoint;
	}

	public void fresh() {
		populate();
	}

	public void clean() {
		synchronized (mOverlays) {
			mOverlays.clear();
			setLastFocusedIndex(-1);
			populate();
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView,
			boolean shadow) {
		try {
			synchronized (mOverlays) {
				// Each frame samples the animation at the map's drawing time, stores the result as
				// mSimGeoPoint, re-populates so createItem uses it and invalidates to request the
				// next frame. On the frame after the end values are written, getTransformation
				// returns false and isAnimating is cleared.
				if (isAnimating) {
					boolean isDoAnimation = false;

					if (myAnimation != null) {
						float[] mp = new float[2];
						if (myAnimation.getTransformation(
								mMapView.getDrawingTime(), mp)) {
							int nx = (int) mp[0];
							int ny = (int) mp[1];
							// GeoPoint takes latitude first, hence mp[1] before mp[0].
							mSimGeoPoint = new GeoPoint(ny, nx);
							isDoAnimation = true;
						}
					}

					if (isDoAnimation) {
						populate();
						mMapView.invalidate();
					} else {
						isAnimating = false;
					}
				}
				super.draw(canvas, mapView, false);
			}
		} catch (Exception e) {
		}
	}

	private class MyAnimation {
		private float[][] mParams;
		private long mDuration = 500;
		private long mStartTime = -1;
		private long mStartOffset = 0;
		private boolean mEnd = true;

		public MyAnimation(float[][] v) {
			mParams = v;
		}

		public void setDuration(long d) {
			mDuration = d;
		}

		public void startNow() {
			mStartTime = -1;
			mEnd = false;
		}

		/**
		 * Returns false once finished; otherwise it fills mp and returns true. For example, 200 ms
		 * into 400 gives 0.5, which eases to 0.5, so a longitude going from 116000000 to 116400000
		 * comes out near 116200000. At 1.0 or later the exact end values are written and mEnd is
		 * set.
		 */
		public boolean getTransformation(long currentTime, float[] mp) {
			if (mEnd) {
				return false;
			}

			if (mStartTime == -1) {
				mStartTime = currentTime;
			}

			if (currentTime - mStartTime < mStartOffset) {
				for (int i = 0, l = mParams.length; i < l && i < mp.length; ++i) {
					mp[i] = mParams[i][0];
				}
				return true;
			}

			float normalizedTime = (float) (currentTime - mStartTime - mStartOffset)
					/ mDuration;
			boolean expired = normalizedTime >= 1.0f;
			normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0);
			if (expired) {
				for (int i = 0, l = mParams.length; i < l && i < mp.length; ++i) {
					mp[i] = mParams[i][1];
				}
				mEnd = true;
			} else if (normalizedTime >= 0 && normalizedTime <= 1) {
				float interpolatedRatio = getInterpolation(normalizedTime);
				for (int i = 0, l = mParams.length; i < l && i < mp.length; ++i) {
					float m = mParams[i][1] - mParams[i][0];
					mp[i] = m * interpolatedRatio + mParams[i][0];
				}
			}
			return true;
		}

		/**
		 * Cosine ease-in-out: 0 maps to 0, 0.25 to about 0.15, 0.5 to 0.5 and 1 to 1, so movement
		 * is slowest near both ends.
		 */
		public float getInterpolation(float input) {
			return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
		}
	}

	// 添加我位置的覆盖物
	public void addMyLocOverlay(Location loc) {
		if (loc != null) {
			synchronized (mOverlays) {
				if (myLocItem != null) {
					mOverlays.remove(myLocItem);
				}
				GeoPoint gp = new GeoPoint((int) (loc.getLatitude() * 1E6),
						(int) (loc.getLongitude() * 1E6));
				myLocItem = new OverlayItem(gp, "", "");
				myLocItem.setMarker(mMyLocTip);
				mOverlays.add(0, myLocItem);
				mMapView.getController().animateTo(gp);
				populate();
			}
		}
	}

	// 添加模拟定位点覆盖物
	public void addSimLocOverlay(boolean useAnim) {
		if (simLocItem != null) {
			mOverlays.remove(simLocItem);
		}
		simLocItem = new OverlayItem(mTmpSimGeoPoint, "", "");
		simLocItem.setMarker(mSimLocTip);
		mOverlays.add(simLocItem);
		mMapView.getController().animateTo(mTmpSimGeoPoint);

		if (useAnim) {
			startAnimation();
		}
		mMapView.invalidate();
		populate();
	}

	// mSimLocTip 隐藏
	public void removeSimLocOverlay(boolean isRemove) {
		if (isRemove) {
			if (simLocItem != null) {
				mOverlays.remove(simLocItem);
			}
			mMapView.invalidate();
			populate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me, MapView mapview) {
		// With CHANGE_LOC off, touches are not handled here and false is returned.
		if (!Configs.CHANGE_LOC) {
			return false;
		}
		return mGestureDetector.onTouchEvent(me);
	}

	GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					synchronized (mOverlays) {
						int x = (int) e.getX();
						int y = (int) e.getY();
						GeoPoint simPoint = mMapView.getProjection()
								.fromPixels(x, y);
						if (simLocItem != null) {
							mOverlays.remove(simLocItem);
						}
						simLocItem = new OverlayItem(simPoint, "", "");
						simLocItem.setMarker(mSimLocTip);
						mOverlays.add(simLocItem);
						// The first tap has no start point, so it only sets mSimGeoPoint without
						// animating. Later taps animate from the last shown point to the new one.
						if (mSimGeoPoint == null) {
							mSimGeoPoint = simPoint;
						} else {
							mTmpSimGeoPoint = simPoint;
							startAnimation();
						}
						populate();
						mMapView.invalidate();
						onSimLocationChanged(simPoint);
					}
					return false;
				}
			});
}
