/*
 * Shows one selected POI marker as a tip annotation and turns taps on parts of the tip into page
 * actions. onAnnotationClicked records which area was hit (area 2, 3 or 4) in a flag, and the next
 * onTap reads and clears that flag. The right icon opens the route page, the tip body opens the
 * detail page, and a tap with no flag returns false. size() is always 0, so the marker appears
 * only through GLOverlayManager selection. On a route page, taps set no flags and onTap returns
 * true without acting.
 */
package com.ellaza.android.map.overlay;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.vector.GLAnnotation;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.LayoutInterface;

import java.util.ArrayList;

/**
 * View of tip
 * 
 */
public class OverlayBubble extends ItemizedOverlay<MMarker> {
	private ArrayList<String> mTitles = new ArrayList<String>();
	private LayoutInterface mLayoutInterface;
	private MMarker mMarker;
	//route page
	private boolean isRoutePage = false;
	private boolean isClickLeftIcon = false;
	private boolean isClickRightIcon = false;
	private boolean inTheTip = false;
	private Paint mPaint = new Paint();
	private ActivityInterface mActivityInterface;

	public OverlayBubble(Drawable poiPic, LayoutInterface layoutInterface,
			ActivityInterface activityInterface) {
		super(poiPic);
		mPaint.setAntiAlias(true);
		mLayoutInterface = layoutInterface;
		mActivityInterface = activityInterface;
	}

	public MMarker getCurrentMarker(){
		return mMarker;
	}

	/**
	 * Returns the current marker whatever the index is. It is null after clean().
	 */
	@Override
	protected MMarker createItem(int i) {
		return mMarker;
	}

	public void setRoutePage(boolean isRoute){
		isRoutePage = isRoute;
	}

	/**
	 * Set poi
	 * @param marker
	 */
	public void addOverlay(MMarker marker){
		// A null marker is ignored, and the existing marker stays. Otherwise the previously
		// selected annotation is removed before the new one is selected.
		if(marker != null){
			clean();
			mMarker = marker;
			if(isRoutePage){
			} else{
				marker.setMMarkerIDRight(101);
			}

			GLOverlayManager.selectAnnotation(marker.getAnnot());
		}
	}

	public void clean(){
		// Removes whichever annotation was selected. When none was selected, nothing is removed.
		GLAnnotation annot = (GLAnnotation) GLOverlayManager.unselectAnnotation();
		if(annot != null){
			GLOverlayManager.removeAnnotation(annot);
		}
		mTitles.clear();
		mMarker = null;
	}


	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return super.onTouchEvent(e, mapView);
	}

	@Override
	public boolean onTap(GeoPoint gp, MapView mapView){
		// Stays true, marking the tap as consumed, in every case except the final else.
		boolean result = true;
		if(isRoutePage){
			//			nothing
		}else{
			// A tap on the left icon only clears its flag.
			if(isClickLeftIcon){
				isClickLeftIcon = false;
			}else if(isClickRightIcon){
				Configs.MAP_POIS_TO_ROUTE = true;
				// initEachView runs with the same id before showAboutMapPage opens that page.
				mActivityInterface.initEachView(2002);
				mActivityInterface.showAboutMapPage(mLayoutInterface.getFromPageFlag(), 
						mLayoutInterface, 2002, -1, null, 
						1, true);
				isClickRightIcon = false;
			}else if(inTheTip){
				mLayoutInterface.mapPoisToDetail();
				inTheTip = false;
			}else {
				// A tap outside the tip clears all flags and returns false, leaving the tap to
				// other handlers.
				result = false;
				inTheTip = false;
				isClickRightIcon = false;
				isClickLeftIcon= false;
			}
		}
		return result;
	}

	@Override
	public int size() {
		return 0;
	}


	public void onAnnotationClicked(String tip, int x, int y, int area) {
		if(isRoutePage){
			//nothing
		}else{
			// Other area values are ignored. A flag stays set until the next onTap.
			switch (area) {
			case 2:
				//lefticon
				isClickLeftIcon = true;
				break;

			case 3:
				//tip
				inTheTip = true;
				break;

			case 4:
				//righticon
				isClickRightIcon = true;
				break;
			}
		}
	}

}
