package com.ellaza.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of items that the subclass holds. Items without an engine annotation are drawn with
 * their marker (or the default marker) at their point; a tap within an item's marker bounds goes
 * to onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private ArrayList<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items through createItem; subclasses call it after each change to their items.
	 */
	protected final void populate() {
		ArrayList<Item> list = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	/**
	 * The focused item is drawn above the others; -1 for none.
	 */
	protected void setLastFocusedIndex(int index) {
		lastFocusedIndex = index;
	}

	/**
	 * Sets the bounds so that the drawable's bottom centre sits on the item's point.
	 */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		ArrayList<Item> list = items;
		int focused = lastFocusedIndex < list.size() ? lastFocusedIndex : -1;
		for (int i = 0; i < list.size(); i++) {
			if (i != focused) {
				drawItem(canvas, mapView, list.get(i));
			}
		}
		if (focused != -1) {
			drawItem(canvas, mapView, list.get(focused));
		}
	}

	private void drawItem(Canvas canvas, MapView mapView, Item item) {
		if (item.getAnnot() == null) {
			Point pt = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(pt.x, pt.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point pt = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			mapView.getProjection().toPixels(item.getPoint(), pt);
			if (markerOf(item).getBounds().contains(tap.x - pt.x, tap.y - pt.y)) {
				lastFocusedIndex = i;
				return onTap(i);
			}
		}
		return false;
	}

	/**
	 * The item at index was tapped; returning true ends the tap.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}
}
