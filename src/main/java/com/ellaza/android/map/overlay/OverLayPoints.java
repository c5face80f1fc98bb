/*
 * Holds a list of MMarker items for an ItemizedOverlay, mirrors each one into GLOverlayManager
 * annotations, and forwards the index of a tapped item to the LayoutInterface. Adding or cleaning
 * updates both the list and the annotations, then calls populate so the base class rereads the
 * items through size and createItem.
 */
package com.ellaza.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.train.LayoutInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of map points; taps are passed to the LayoutInterface
 *
 */
public class OverLayPoints extends ItemizedOverlay<OverlayItem> {

	private ArrayList<MMarker> mOverlays = new ArrayList<MMarker>();
	private Drawable marker;
	private LayoutInterface mLayoutInterface;

	/**
	 * Set defaultMaker
	 * @param defaultMarker
	 * @param layoutInterface
	 */
	public OverLayPoints(Drawable defaultMarker, LayoutInterface layoutInterface) {
		super(defaultMarker);
		marker = defaultMarker;
		mLayoutInterface = layoutInterface;
		// Populates while the list is empty, so the base class starts with zero items.
		super.populate();
	}

	/**
	 * Returns the default marker
	 */
	public Drawable getDrawableMarker(){
		return marker;
	}

	@Override
	protected OverlayItem createItem(int i) {
		// An out-of-range index wraps instead of throwing. With size 3, i=3 becomes 0 and i=-1
		// becomes 2; an empty list gives null.
		if(size() == 0)
			return null;

		if(i >= size())
			i = 0;
		else if(i < 0)
			i = size() - 1;

		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	/**
	 * add all overlay
	 * @param overlay
	 */
	public void addOverlays(List<MMarker> overlay){
		for(MMarker oi :overlay){
			mOverlays.add(oi);
			GLOverlayManager.addAnnotation(oi.getAnnot());
		}
		populate();
	}

	/**
	 * The new annotation is also selected. For annotation type 2, its tip is hidden.
	 */
	public void addOverlay(MMarker overlayItem){
		mOverlays.add(overlayItem);
		GLOverlayManager.addAnnotation(overlayItem.getAnnot());
		GLOverlayManager.selectAnnotation(overlayItem.getAnnot());
		if(overlayItem.getAnnotationType() == 2){
			overlayItem.getAnnot().showTip(false);
		}
		populate();
	}

	public void clean(){
		for(int i = 0; i < mOverlays.size(); i++){
			GLOverlayManager.removeAnnotation(mOverlays.get(i).getAnnot());
		}
		mOverlays.clear();
		setLastFocusedIndex(-1);
		populate();
	}

	@Override
	public void draw(Canvas canvas,MapView mapView,boolean shadow){
		super.draw(canvas,mapView,shadow);
		if(size() == 0) return;
		// This sets the marker's bounds so its bottom centre is the anchor. It runs after
		// super.draw, so it affects later draws.
		boundCenterBottom(marker);
	}

	@Override
	protected boolean onTap(int i) {
		// Returning false reports the tap as not handled by this overlay.
		mLayoutInterface.onMapItemClick(i);
		return false;
	}
	
	/**
	 * Unlike createItem, an index out of range throws here.
	 */
	public MMarker getOverlay(int index){
		return mOverlays.get(index);
	}

}
