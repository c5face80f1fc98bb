/*
 * Keeps one process-wide map overlay that shows a marker for the device's location and a marker
 * for a simulated location. Each marker is also added to GLOverlayManager as an annotation and,
 * once a GuardView is attached, passed to it. When the Configs flags allow it, a confirmed single
 * tap takes the sim marker off the map and starts a TrailView animation from the last stored sim
 * point toward the tapped point. The trail view calls back into onAnimationEnd, which places the
 * new sim marker, stores the point and reports it to the MapLocPage. mOverlays backs createItem
 * and size, so changes to it are normally followed by populate(); setTrailView and setMapLocPage
 * must be called before a tap-driven animation can complete.
 */
package com.ellaza.android.map.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.R;
import com.ellaza.android.widget.GuardView;
import com.ellaza.android.widget.TrailView;

import java.util.ArrayList;
import java.util.List;

/**
 * Start mode sim loc and gps loc
 *
 */
public class MyLocOverlay extends ItemizedOverlay<OverlayItem> implements TrailView.TrailViewInterface {

	private MapView mMapView;
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private OverlayItem myLocItem;
	private OverlayItem simLocItem;
	private Context mContext;

	private GuardView mGuardView;
	private TrailView mTrailView;
	/**
	 * The single shared instance. It outlives the map view and context it holds, which getInstance
	 * swaps on each later call.
	 */
	private static MyLocOverlay _MyLocOverlay;
	/**
	 * Set only by the first completed animation. Later completions write to mTmpSimGeoPoint
	 * instead.
	 */
	private GeoPoint mSimGeoPoint;
	/**
	 * Last known simulated point. The next trail starts from it and addSimLocOverlay(boolean)
	 * places the marker at it; it stays null until a non-null point is reported.
	 */
	private GeoPoint mTmpSimGeoPoint;
	
	private MapLocPage mMapLocPage;
	
	/**
	 * When false, the next completed animation places no marker and turns this back to true, so
	 * one call suppresses exactly one placement.
	 */
	private boolean isShowSimLoc = true;

	private MyLocOverlay(Context context, Drawable maker, MapView mapView){
		super(maker);
		mMapView = mapView;
		mContext = context;
	}

	/**
	 * Later calls return the first instance and give it the context and map view of that call;
	 * the marker of the first call is kept for the life of the process.
	 */
	public static MyLocOverlay getInstance(Context context, Drawable maker, MapView mapView){
		if(_MyLocOverlay == null){
			_MyLocOverlay =  new MyLocOverlay(context, maker, mapView);
		} else {
			_MyLocOverlay.mContext = context;
			_MyLocOverlay.mMapView = mapView;
		}
		return _MyLocOverlay;
	}
	
	public void setMapLocPage(MapLocPage mapLocPage){
		mMapLocPage = mapLocPage;
	}
	
	/**
	 * Pushes any markers placed before the guard view was attached, so it shows them at once. It
	 * reads resources through mContext.
	 */
	public void setGuardView(GuardView guardView){
		mGuardView = guardView;
		if(myLocItem != null){
			GeoPoint myGeoPoint = myLocItem.getPoint();
			if(myGeoPoint != null){
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_myloc_guide);
				mGuardView.setLocDrawable(drawable);
				mGuardView.setMyGeoPoint(myLocItem.getPoint());
			}
		}
		if(simLocItem != null){
			GeoPoint simGeoPoint = simLocItem.getPoint();
			if(simGeoPoint != null){
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_simloc_guide);
				mGuardView.setSimLocDrawable(drawable);
				mGuardView.setSimGeoPoint(simLocItem.getPoint());
			}
		}
	}
	
	/**
	 * trailView must be non-null. Registering this overlay as its callback is what routes
	 * onAnimationEnd back here.
	 */
	public void setTrailView(TrailView trailView){
		mTrailView = trailView;
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_sim_loc);
		mTrailView.setSimLocDrawable(drawable);
		mTrailView.setOnTrailViewInterface(this);
	}
	
	public void setSimLocShow(boolean isShow){
		isShowSimLoc = isShow;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}


	/**
	 * remember the simulated position
	 * @param geo
	 */
	public void onSimLocationChanged(GeoPoint geo) {
		// A null point is ignored, so the previous point is kept.
		if (geo != null){
			mTmpSimGeoPoint = geo;
		}
	}
	
	public GeoPoint getSimLoc(){
		return mTmpSimGeoPoint;
	}
	

	/**
	 * show my location
	 */
	public void addMyLocOverlay(Location location){
		if(location != null){
			// Locks on the same list as addSimLocOverlay(GeoPoint).
			synchronized (mOverlays) {
				// The old item and its annotation are removed first, so at most one my-location
				// item is in the list.
				if(myLocItem != null){
					mOverlays.remove(myLocItem);
					GLOverlayManager.removeAnnotation(myLocItem.getAnnot());
				}
				// Converts degrees to integer microdegrees, truncated toward zero; for example,
				// latitude 31.2304567 becomes 31230456.
				GeoPoint gp = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				myLocItem = new OverlayItem(gp, "", "", 0, 1, null);
				mOverlays.add(myLocItem);
				Drawable drawable = null;
				if(mGuardView != null){
					drawable = mContext.getResources().getDrawable(R.drawable.ic_myloc_guide);
					mGuardView.setLocDrawable(drawable);
					mGuardView.setMyGeoPoint(myLocItem.getPoint());
				}
				GLOverlayManager.addAnnotation(myLocItem.getAnnot());
				populate();
			}	
		}
	}
	
	/**
	 * Only the references are cleared. The items stay in mOverlays and their annotations stay in
	 * GLOverlayManager until clean() removes them.
	 */
	public void destroyItem(){
		simLocItem = null;
		myLocItem = null;
	}
	

	/**
	 * show Sim location
	 */
	public void addSimLocOverlay(boolean isStart){
		// Places the sim marker at mTmpSimGeoPoint, which may still be null. isStart only decides
		// whether the guard view is updated. This overload takes no lock.
		if(simLocItem != null){
			GLOverlayManager.removeAnnotation(simLocItem.getAnnot());
			mOverlays.remove(simLocItem);
		}
		simLocItem = new OverlayItem(mTmpSimGeoPoint, "", "", 0, 2, null);
		mOverlays.add(simLocItem);
		GLOverlayManager.addAnnotation(simLocItem.getAnnot());
		Drawable drawable = null;
		if(isStart){
			if(mGuardView != null){
				drawable = mContext.getResources().getDrawable(R.drawable.ic_simloc_guide);
				mGuardView.setSimLocDrawable(drawable);
				mGuardView.setSimGeoPoint(simLocItem.getPoint());
			}
		}
		mMapView.invalidate();
		populate();
	}
	
	
	
	/**
	 * With isClear false, nothing happens. The simLocItem reference is kept after its removal.
	 */
	public void removeSimLocOverlay(boolean isClear){
		if(isClear){
			if(simLocItem != null){
				GLOverlayManager.removeAnnotation(simLocItem.getAnnot());
				mOverlays.remove(simLocItem);
			}
			mMapView.invalidate();
			populate();
		}
	}

	/**
	 * A null point is ignored. Unlike the boolean overload, the guard view is always updated and
	 * mTmpSimGeoPoint is left unchanged.
	 */
	public void addSimLocOverlay(GeoPoint gp ){
		if(gp != null){
			synchronized (mOverlays) {
				if(simLocItem != null){
					GLOverlayManager.removeAnnotation(simLocItem.getAnnot());
					mOverlays.remove(simLocItem);
				}
				simLocItem = new OverlayItem(gp, "", "", 0, 2, null);
				
				mOverlays.add(simLocItem);
				GLOverlayManager.addAnnotation(simLocItem.getAnnot());
				Drawable drawable = null;
				if(mGuardView != null){
					drawable = mContext.getResources().getDrawable(R.drawable.ic_simloc_guide);
					mGuardView.setSimLocDrawable(drawable);
					mGuardView.setSimGeoPoint(simLocItem.getPoint());
				}
				mMapView.invalidate();
				populate();
			}
		}
	}
	/**
	 * add a overlay
	 * @param overlayItem
	 */
	public void addOverlayItem(OverlayItem overlayItem) {
		// clean() runs first, so afterwards the list holds only this item. The my-location and sim
		// items are dropped from the list, but their references stay.
		clean();
		if (overlayItem != null) {
			mOverlays.add(overlayItem);
			GLOverlayManager.addAnnotation(overlayItem.getAnnot());
			populate();
		}
	}

	/**
	 * add all overlay
	 * @param overlay
	 */
	public void addOverlays(List<OverlayItem> overlay){
		// overlay must be non-null, and each element must be non-null for getAnnot to succeed.
		clean();
		for(OverlayItem oi :overlay){
			mOverlays.add(oi);
			GLOverlayManager.addAnnotation(oi.getAnnot());
		}
		populate();
	}

	/**
	 * Each annotation is removed before the list is cleared. Focus is reset to -1 so it cannot
	 * point into the emptied list.
	 */
	public void clean() {
		for (int i = 0; i < mOverlays.size(); i++) {
			GLOverlayManager.removeAnnotation(mOverlays.get(i).getAnnot());
		}
		mOverlays.clear();
		setLastFocusedIndex(-1);
		populate();
	}
	
	/**
	 * Receives every touch event through onTouchEvent. Its tap handler always returns false.
	 */
	GestureDetector mGestureDetector = new GestureDetector( new GestureDetector.SimpleOnGestureListener() { 
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// If both guard flags are not already set, this tap only sets them, so the following
			// tap starts the trail.
			if(Configs.CHANGE_LOC){
				if(Configs.CLICK_TO_SIM_GUARD && Configs.CLICK_TO_LOC_GUARD){
					if(mTrailView == null){
						return false;
					}
					int x,y; 
					x = (int) e.getX(); 
					y = (int) e.getY(); 
					GeoPoint mCurrentGeoPoint = mMapView.getProjection().fromPixels(x, y);
					// The old sim marker is taken off before the animation; onAnimationEnd adds
					// the new one at the end point.
					if(simLocItem != null){
						mOverlays.remove(simLocItem);
						GLOverlayManager.removeAnnotation(simLocItem.getAnnot());
					}
					// The trail starts at the stored sim point. With none stored, it starts at my
					// location, or at (0,0) when there is no location item.
					if(mTrailView != null && myLocItem != null){
						if(mTmpSimGeoPoint == null){
							mTrailView.setSimGeoPoint(myLocItem.getPoint());
						} else{
							mTrailView.setSimGeoPoint(mTmpSimGeoPoint);
						}
					} else{
						if(mTmpSimGeoPoint == null){
							mTrailView.setSimGeoPoint(new GeoPoint(0,0));
						}else {
							mTrailView.setSimGeoPoint(mTmpSimGeoPoint);
						}
					}
					// The tapped point is the animation's target. The start point was chosen just
					// above.
					mTrailView.setTmpSimGeoPoint(mCurrentGeoPoint);
					mTrailView.startAnimation();
				} else {
					Configs.CLICK_TO_SIM_GUARD = true;
					Configs.CLICK_TO_LOC_GUARD = true;
				}
			}
			
			return false;
		}

	});

	@Override
	public boolean onTouchEvent(MotionEvent me, MapView mapView) {
		return mGestureDetector.onTouchEvent( me );
	}
	
	@Override
	public boolean onTap(GeoPoint gp, MapView mapView){
		return super.onTap(gp, mapView);
	}

	@Override
	public void onAnimationEnd(boolean isOver, GeoPoint simPoint) {
		if(!isOver){
			Drawable drawable = null;
			if(!isShowSimLoc){
				if(mGuardView != null){
					mGuardView.setIsDrawSimGuard(false);
				}
				isShowSimLoc = true;
				return;
			}
			simLocItem = new OverlayItem(simPoint, "", "", 0, 2, null);
			mOverlays.add(simLocItem);
			GLOverlayManager.addAnnotation(simLocItem.getAnnot());
			if(mGuardView != null){
				drawable = mContext.getResources().getDrawable(R.drawable.ic_simloc_guide);
				mGuardView.setSimLocDrawable(drawable);
				mGuardView.setSimGeoPoint(simLocItem.getPoint());
			}
			
			populate();
			mMapView.invalidate();
			// Either branch ends with mTmpSimGeoPoint equal to a non-null simPoint, because
			// onSimLocationChanged sets it next. mSimGeoPoint keeps the end point of the first
			// animation.
			if(mSimGeoPoint == null){
				mSimGeoPoint = simPoint;
			}else{
				mTmpSimGeoPoint = simPoint;
			}
			
			onSimLocationChanged(simPoint);
			// mMapLocPage is used without a null check, so setMapLocPage must have been called.
			mMapLocPage.onSimLocChanged(mTmpSimGeoPoint);
		}
	}


}
