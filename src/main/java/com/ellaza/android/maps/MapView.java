package com.ellaza.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ellaza.map.GLMap;
import com.ellaza.map.MapPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The map. The engine keeps the map's state (centre, zoom, focus) and draws it; this view draws
 * its overlays over it, and gives them each touch first and then each tap. Touches nobody takes
 * move the map. In a MapActivity, the view reports to its onLoadListener() once the engine has
 * made the map, and each tap on the tip of the selected annotation before the overlays hear it.
 */
public class MapView extends MapViewBase {
	public interface OnMapAttrsChangeListener {
		void onChangeStart();

		void onChangeStop();

		void onElevationChanged(float elevation);

		void onMapLockState(boolean locked);

		void onMapShowExpandView(boolean show);

		void onMapSizeChanged(int width, int height);

		void onMapZoomChanged(int zoomLevel);

		void onMoveChanged();

		void onRotationChanged(float heading);

		void onZoomChanged(float zoomLevel, PointF focus);
	}

	/**
	 * The map's focus point.
	 */
	public class Camera {
		/**
		 * Moves the focus point (where the centre is shown) up from the middle by this share of
		 * the map's height.
		 */
		public void setOffCenterRatio(float ratio) {
			GLMap.setViewShift(GLMapRenderer.glmap, ratio);
			renderer.requestRefresh();
		}
	}

	private static final int MAX_ZOOM_LEVEL = 17;
	private final GLMapRenderer renderer;
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection();
	private final Camera camera = new Camera();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMapAttrsChangeListener attrsListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean tap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		renderer = new GLMapRenderer(this);
		if (context instanceof MapActivity) {
			((MapActivity) context).onMapInitialized(GLMapRenderer.glmap != 0);
		}
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * Drawn in order; touches and taps go to the last first.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Levels count outward: 0 is the closest view, getMaxZoomLevel() the farthest.
	 */
	public int getZoomLevel() {
		return Math.round(GLMap.getZoomLevel(GLMapRenderer.glmap));
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM_LEVEL;
	}

	public int getMapWidth() {
		return getWidth();
	}

	public int getMapHeight() {
		return getHeight();
	}

	public GeoPoint getMapCenter() {
		MapPoint center = new MapPoint(0, 0);
		GLMap.getWorldCenter(GLMapRenderer.glmap, center);
		return new GeoPoint(center);
	}

	public void setOnMapAttrsChangeListener(OnMapAttrsChangeListener listener) {
		attrsListener = listener;
	}

	void onMapChanged(boolean zoom) {
		renderer.requestRefresh();
		if (attrsListener != null) {
			if (zoom) {
				attrsListener.onMapZoomChanged(getZoomLevel());
			} else {
				attrsListener.onMoveChanged();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		renderer.resize(w, h);
		if (attrsListener != null) {
			attrsListener.onMapSizeChanged(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		GLMap.drawMap(GLMapRenderer.glmap);
		for (int i = 0; i < overlays.size(); i++) {
			overlays.get(i).draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		int n = event.getPointerCount();
		int[] xs = new int[n];
		int[] ys = new int[n];
		int[] ids = new int[n];
		for (int i = 0; i < n; i++) {
			xs[i] = (int) event.getX(i);
			ys[i] = (int) event.getY(i);
			ids[i] = event.getPointerId(i);
		}
		long map = GLMapRenderer.glmap;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tap = true;
			GLMap.onTouchDown(map, n, xs, ys, ids);
			if (attrsListener != null) {
				attrsListener.onChangeStart();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			tap = false;
			GLMap.onTouchDown(map, n, xs, ys, ids);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				tap = false;
			}
			GLMap.onTouchMove(map, n, xs, ys, ids);
			onMapChanged(false);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			GLMap.onTouchUp(map, n, xs, ys, ids);
			break;
		case MotionEvent.ACTION_UP:
			int area = GLMap.onTouchUp(map, n, xs, ys, ids);
			if (attrsListener != null) {
				attrsListener.onChangeStop();
			}
			if (tap) {
				GeoPoint p = projection.fromPixels(xs[0], ys[0]);
				// a tap on the selected annotation's tip: the engine names the area tapped
				if (area != 0 && getContext() instanceof MapActivity) {
					MapViewBase.OnLoadListener listener = ((MapActivity) getContext()).onLoadListener();
					if (listener != null) {
						MapPoint world = p.toMapPoint();
						listener.onAnnotationClicked("", world.getLongitude(), world.getLatitude(), area);
					}
				}
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			GLMap.resetTouch(map);
			if (attrsListener != null) {
				attrsListener.onChangeStop();
			}
			break;
		}
		return true;
	}
}
