/*
 * Draws a RouteObject's route. The whole line path is drawn first in a translucent embossed blue
 * stroke. Each segment path follows, walking segments dashed grey and the others in the solid
 * stroke. The base overlay's markers are drawn on top. Route points are reprojected to pixels on
 * every draw, so the lines track panning and zooming. Lines appear only after setRouteObj has been
 * called and at least one item added.
 */
package com.ellaza.android.train;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.maps.Projection;
import com.ellaza.android.search.route.RouteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线图层：绘制路线及各分段路径.
 */
public class MapLineOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	public MapView mapview;

	private Paint mPaint;
	private MaskFilter mEmboss;

	private Drawable marker = null;

	private Paint mWalkPaint;

	public MapLineOverlay(Drawable defaultMarker, MapView mapViewActivity,
			Activity context) {
		super(boundCenterBottom(defaultMarker));

		marker = defaultMarker;
		mapview = mapViewActivity;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		// Alpha 95 of 255 makes the route stroke about 37% opaque.
		mPaint.setARGB(95, 36, 32, 253);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(7);

		float[] direction = new float[] { 1, 1, 1 };
		float light = 0.4f;
		float specular = 6;
		float blur = 3.5f;
		// Light direction (1,1,1), ambient 0.4, specular 6 and blur radius 3.5 give the route
		// stroke a raised look.
		mEmboss = new EmbossMaskFilter(direction, light, specular, blur);

		mPaint.setMaskFilter(mEmboss);

		mWalkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mWalkPaint.setAntiAlias(true);
		mWalkPaint.setDither(true);
		mWalkPaint.setStyle(Paint.Style.STROKE);
		mWalkPaint.setARGB(100, 10, 10, 10);
		mWalkPaint.setStrokeWidth(7);

		// Dashes of 5 pixels drawn and 2 skipped.
		PathEffect effects = new DashPathEffect(new float[] { 5, 2 }, 0);

		mWalkPaint.setPathEffect(effects);

		populate();
	}

	// 要覆写的这个方法，加载每一项OverlayItem对象
	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	// 要覆写的这个方法，返回有多少项
	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	public void clean() {
		mOverlays.clear();
		setLastFocusedIndex(-1);
		populate();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void draw(Canvas canvas, MapView mapView,
			boolean shadow) {
		if (size() == 0 || mBusDetail == null) {
			super.draw(canvas, mapView, shadow);
			return;
		}
		ArrayList<Point> geoPoints = mBusDetail.getLinePath();
		if (null != geoPoints && geoPoints.size() > 0) {
			GeoPoint oneGeoPoint = null;
			Path path = new Path();
			int pointNum = geoPoints.size();
			Projection projection = mapView.getProjection();
			for (int i = 0; i < pointNum; i++) {
				// Points hold x as longitude and y as latitude in units of ten microdegrees, so
				// Point(11640000, 3990000) becomes GeoPoint(39900000, 116400000).
				oneGeoPoint = new GeoPoint(geoPoints.get(i).y * 10,
						geoPoints.get(i).x * 10);
				Point pointTmp = projection.toPixels(oneGeoPoint, null);
				// The first point starts the path, and each later one extends it with a straight
				// line.
				if (i == 0)
					path.moveTo((float) pointTmp.x, (float) pointTmp.y);
				else
					path.lineTo((float) pointTmp.x, (float) pointTmp.y);
			}
			canvas.drawPath(path, mPaint);
		}
		List<RouteObject.SegInfo> segInfos = mBusDetail.getSegInfos();
		if (segInfos != null && segInfos.size() > 0) {
			Projection projection = mapView.getProjection();
			for (int m = 0; m < segInfos.size(); m++) {
				RouteObject.SegInfo si = segInfos.get(m);
				ArrayList<Point> segPtList = si.getPath();
				if (segPtList == null || segPtList.size() <= 0) {
					continue;
				}
				GeoPoint segGeoPoint = null;
				Path segPath = new Path();
				for (int n = 0, num = segPtList.size(); n < num; n++) {
					segGeoPoint = new GeoPoint(segPtList.get(n).y * 10,
							segPtList.get(n).x * 10);
					Point pointTmp = projection.toPixels(segGeoPoint, null);
					if (n == 0)
						segPath.moveTo((float) pointTmp.x, (float) pointTmp.y);
					else
						segPath.lineTo((float) pointTmp.x, (float) pointTmp.y);
				}
				// 步行段用虚线绘制
				if (si.getAction() == 1) {
					canvas.drawPath(segPath, mWalkPaint);
				} else {
					canvas.drawPath(segPath, mPaint);
				}
			}
		}

		super.draw(canvas, mapView, shadow);

		boundCenterBottom(marker);

	}

	/**
	 * A tap on any item is consumed with no further action.
	 */
	@Override
	protected boolean onTap(int i) {
		return true;
	}

	/**
	 * Takes effect on the next draw; no redraw is requested here.
	 */
	public void setRouteObj(RouteObject obj) {
		mBusDetail = obj;
	}

	private RouteObject mBusDetail;

}
