package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;

/**
 * Transparent layer over a MapView that guides the eye to my location and to the simulated
 * location when the map has moved them off screen: each is shown by its guide drawable at the
 * view's edge, on the line from the centre to the point. While scanning, the points are taken
 * from the map every SCAN_TIME. It takes no touches, so they reach the map.
 */
public class GuardView extends View {

	private static final long SCAN_TIME = 200;

	private MapView mMapView;
	private Drawable mLocDrawable;
	private Drawable mSimLocDrawable;
	private GeoPoint mMyGeoPoint;
	private GeoPoint mSimGeoPoint;
	// 屏幕坐标, as of the last scan
	private Point mMyLocPoint;
	private Point mSimLocPoint;
	private boolean isDrawSimGuard = true;
	private boolean isScanning = false;

	private Runnable mScan = new Runnable() {
		@Override
		public void run() {
			scan();
			if (isScanning) {
				postDelayed(this, SCAN_TIME);
			}
		}
	};

	public GuardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMapView(MapView mapView) {
		mMapView = mapView;
	}

	public void setLocDrawable(Drawable drawable) {
		mLocDrawable = boundCenter(drawable);
	}

	public void setSimLocDrawable(Drawable drawable) {
		mSimLocDrawable = boundCenter(drawable);
	}

	public void setMyGeoPoint(GeoPoint geoPoint) {
		mMyGeoPoint = geoPoint;
	}

	/**
	 * A null point keeps the last scanned screen point; setSimLocPoint(null) clears that.
	 */
	public void setSimGeoPoint(GeoPoint geoPoint) {
		mSimGeoPoint = geoPoint;
	}

	public void setSimLocPoint(Point point) {
		mSimLocPoint = point;
		invalidate();
	}

	public void setIsDrawSimGuard(boolean isDraw) {
		isDrawSimGuard = isDraw;
		invalidate();
	}

	public void startScan() {
		if (!isScanning) {
			isScanning = true;
			post(mScan);
		}
	}

	public void stopScan() {
		isScanning = false;
		removeCallbacks(mScan);
	}

	private void scan() {
		if (mMapView == null) {
			return;
		}
		if (mMyGeoPoint != null) {
			mMyLocPoint = mMapView.getProjection().toPixels(mMyGeoPoint, null);
		}
		if (mSimGeoPoint != null) {
			mSimLocPoint = mMapView.getProjection().toPixels(mSimGeoPoint, null);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawGuide(canvas, mLocDrawable, mMyLocPoint);
		if (isDrawSimGuard) {
			drawGuide(canvas, mSimLocDrawable, mSimLocPoint);
		}
	}

	private void drawGuide(Canvas canvas, Drawable drawable, Point point) {
		// On screen, the map shows the location's own marker.
		if (drawable == null || point == null
				|| (point.x >= 0 && point.x < getWidth() && point.y >= 0 && point.y < getHeight())) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float dx = point.x - cx;
		float dy = point.y - cy;
		// Shortens the centre-to-point line to end half a drawable inside the nearer edge.
		float k = Math.min((cx - drawable.getIntrinsicWidth() / 2f) / Math.abs(dx),
				(cy - drawable.getIntrinsicHeight() / 2f) / Math.abs(dy));
		canvas.save();
		canvas.translate(cx + dx * k, cy + dy * k);
		drawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Bounds centred on the origin, so a translate to a point centres the drawable there.
	 */
	private static Drawable boundCenter(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return drawable;
	}
}
