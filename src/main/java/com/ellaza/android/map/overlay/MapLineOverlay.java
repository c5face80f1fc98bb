/*
 * Draws a route on the map as polylines. The paints are built once in the constructor: a
 * translucent embossed stroke for the route, and a thinner dashed stroke for segments whose action
 * is 1. setRouteObj turns the whole path and each segment path into PolylineItems. It then removes
 * the old items' overlays from GLOverlayManager, swaps the list and adds the new overlays.
 * createItem, getItem and size let the base class read the current list after each populate.
 */
package com.ellaza.android.map.overlay;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedPolylineOverlay;
import com.ellaza.android.maps.PolylineItem;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.search.route.RouteObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MapLineOverlay extends ItemizedPolylineOverlay<PolylineItem> {
	/**
	 * Current route lines, whose overlays are registered with GLOverlayManager; setRouteObj and
	 * clean keep the two in step.
	 */
	private ArrayList<PolylineItem> mPolylines = new ArrayList<PolylineItem>();

	private Paint mPaint;
	private MaskFilter mEmboss;
	
	private Paint mWalkPaint;

	public MapLineOverlay(Drawable defaultMarker, Context context) {
		addStatesFromMap(true);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		// An alpha of 150 out of 255 makes the line about 59% opaque.
		mPaint.setARGB(150, 36, 32, 253);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(8);
		
		// Light direction (1,1,1), ambient 0.4, specular 6 and blur radius 3.5 give the route its
		// raised look.
		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
		mPaint.setMaskFilter(mEmboss);
		
		mWalkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mWalkPaint.setAntiAlias(true);
		mWalkPaint.setDither(true);
		mWalkPaint.setStyle(Paint.Style.STROKE);
		mWalkPaint.setARGB(150, 10, 10, 10);
		mWalkPaint.setStrokeWidth(4);
		// Dashes are 5 px on and 2 px off, starting at phase 0.
		PathEffect effects = new DashPathEffect(new float[] { 5, 2 }, 0);  
		mWalkPaint.setPathEffect(effects);

		// Populating the empty list starts the base class with zero items.
		populate();
	}

	public void setRouteObj(RouteObject obj) {
		ArrayList<PolylineItem> lines = new ArrayList<PolylineItem>();
		// 整个的路径
		ArrayList<Point> linePath = obj.getLinePath();
		if (linePath != null && linePath.size() > 0) {
			int Geosize = linePath.size();
			Vector<GeoPoint> vPts = new Vector<GeoPoint>();
			for (int i = 0; i < Geosize; i++) {
				// The point's y becomes the first GeoPoint argument and x the second, both times
				// 10, e.g. Point(1163000, 399000) becomes GeoPoint(3990000, 11630000).
				int y = (linePath.get(i).y) * 10;
				int x = (linePath.get(i).x) * 10;
				GeoPoint gp = new GeoPoint(y, x);
				vPts.add(gp);
			}

			// Only the first slot of the two-slot paint array is filled; the second stays null.
			Paint[] paints = new Paint[2];
			paints[0] = mPaint;
			// The full route goes into the list first, so every segment line comes after it.
			lines.add(new PolylineItem(vPts, paints));

		}

		List<RouteObject.SegInfo> segInfos = obj.getSegInfos();
		if(segInfos != null && segInfos.size() > 0){
			for(int i = 0; i < segInfos.size(); i++){
				RouteObject.SegInfo si = segInfos.get(i);
				ArrayList<Point> segPath = si.getPath();
				if (segPath != null && segPath.size() > 0) {
					Vector<GeoPoint> vPts = new Vector<GeoPoint>();
					for (int j = 0; j < segPath.size(); j++) {
						int y = (segPath.get(j).y) * 10;
						int x = (segPath.get(j).x) * 10;
						GeoPoint gp = new GeoPoint(y, x);
						vPts.add(gp);
					}
					// walking segments are drawn dashed
					Paint paint = mPaint;
					// Any action other than 1 keeps the solid route paint.
					if(si.getAction() == 1){
						paint = mWalkPaint;
					}
					Paint[] paints = new Paint[2];
					paints[0] = paint;
					lines.add(new PolylineItem(vPts, paints));
				}
			}
		}

		// Old overlays are removed before the list is replaced, so the manager holds only the new
		// lines. A route with no path and no segments just clears the previous one.
		if (mPolylines != null) {
			int size = mPolylines.size();
			for (int i = 0; i < size; i++) {
				GLOverlayManager.removeOverlay(mPolylines.get(i).getOverlay());
			}
			mPolylines.clear();
			mPolylines.addAll(lines);
			for (int i = 0; i < this.mPolylines.size(); i++) {
				GLOverlayManager.addOverlay(this.mPolylines.get(i).getOverlay());
			}
		}
		
		populate();
	}

	public void clean() {
		int size = this.mPolylines.size();
		for (int i = 0; i < size; i++) {
			GLOverlayManager.removeOverlay(this.mPolylines.get(i).getOverlay());
		}

		this.mPolylines.clear();
		populate();
	}

	@Override
	protected PolylineItem createItem(int index) {
		return this.mPolylines.get(index);
	}

	@Override
	public PolylineItem getItem(int i) {

		return this.mPolylines.get(i);
	}

	@Override
	public int size() {

		return this.mPolylines.size();
	}

	/**
	 * Both marker methods have empty bodies and do nothing.
	 */
	public void addOverlay(MMarker overlay) {
	}

	public void setFocus(MMarker overlay) {
	}
}
