package com.ellaza.android.map.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ellaza.android.maps.Overlay;
import com.ellaza.android.maps.vector.BaseAnnotation;
import com.ellaza.android.maps.vector.GLCustomAnnotation;
import com.ellaza.android.maps.vector.GLOverlayManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The markers of an MMapTipView on the map, and the handles of the annotations of them shown by
 * the engine. It gets every touch on the map: a touch on a marker or tip presses it, any other
 * moves the map, and a tap on the bare map closes the open tip.
 */
class TipOverlay extends Overlay {
	private final MMapTipView tipView;
	private final ArrayList<TipOverlayItem> items = new ArrayList<TipOverlayItem>();
	private final HashSet<String> handles = new HashSet<String>();
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean pressed;
	private boolean mapGesture;
	private boolean moved;

	/**
	 * The markers are bitmaps of the tip view's children, so defaultMarker is not used.
	 */
	TipOverlay(Context context, Drawable defaultMarker, MMapTipView tipView) {
		this.tipView = tipView;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	int size() {
		return items.size();
	}

	TipOverlayItem getItem(int index) {
		return items.get(index);
	}

	/**
	 * Adds the item and shows it on the map.
	 */
	void addItem(TipOverlayItem item) {
		items.add(item);
		addHandle(item.getAnnot().handleObject + "");
		GLOverlayManager.addAnnotation(item.getAnnot());
	}

	/**
	 * Shows the item at index with the bitmap at zLevel, in place of its annotation so far.
	 */
	void replaceItem(int index, Bitmap bitmap, int zLevel) {
		TipOverlayItem item = items.get(index);
		BaseAnnotation old = item.getAnnot();
		removeHandle(old.handleObject + "");
		GLOverlayManager.removeAnnotation(old);
		GLCustomAnnotation annot = new GLCustomAnnotation(zLevel, old.getPosition(), old.pivot, bitmap);
		item.setAnnot(annot);
		addHandle(annot.handleObject + "");
		GLOverlayManager.addAnnotation(annot);
	}

	void addHandle(String handle) {
		handles.add(handle);
	}

	void removeHandle(String handle) {
		handles.remove(handle);
	}

	boolean containsHandle(String handle) {
		return handles.contains(handle);
	}

	void clearItems() {
		items.clear();
		handles.clear();
	}

	void updateScrolling(MotionEvent event, boolean multiTouch) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			moved = false;
			pressed = tipView.dispatchPress(MotionEvent.ACTION_DOWN, event);
			mapGesture = !pressed && !tipView.handleTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved && (multiTouch || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)) {
				moved = true;
				if (pressed) {
					tipView.dispatchPress(9, event);
					pressed = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressed) {
				tipView.dispatchPress(MotionEvent.ACTION_UP, event);
				pressed = false;
			} else if (mapGesture && !moved) {
				tipView.replaceAnnotation();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pressed) {
				tipView.dispatchPress(9, event);
				pressed = false;
			}
			break;
		}
		if (mapGesture) {
			tipView.mapView.onTouchEvent(event);
		}
	}
}
