/*
 * Default, do-nothing implementation of the page callbacks that LayoutInterface and the hosting
 * activity call, so a concrete page overrides only the hooks it needs. Every void hook here has an
 * empty body. The boolean queries return false, except canPerfirmEvent, which returns true. The
 * position and index getters return 0, while getFromPageFlag returns -1.
 */
package com.ellaza.android.train.ui;

import android.hardware.SensorEvent;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;

import com.ellaza.android.train.LayoutInterface;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchResult;

public class BasePage implements LayoutInterface {

	public void onAttachedToWindow(int fromPage,int location) {
	}

	public void onDetachedFromWindow(int toPage) {
	}

	/**
	 * Subclasses return their own page id here (BrowserPage 11, StrategyPage 24), the same id they
	 * pass to the activity interface when showing or removing themselves; 0 is the default.
	 */
	public int getMyViewPosition() {
		return 0;
	}

	public int getFromPageFlag() {
		return -1;
	}
	
	public int getTabIndex(){
		return 0;
	}

	public void onResume() {
	}
	
	public void notifyData(SearchResult resultInfo, boolean isUpdate) {
	}
	
	public void onLocationChanged(Location location) {}

	public void onSensorChanged(SensorEvent sensorEvent) {
	}

	public void onPause() {
	}

	/**
	 * Returning false leaves the key event unhandled by this page.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return false;
	}
	
	public void onDestroy() {
	}
	public void onTitleBarClick(View view){}
	
	public boolean onKeyBack(KeyEvent keyEvent) {
		return false;
	}
	public void goBack(){}
	public void refreshChannelPois(int action, ItemInfo info, int screenScrollIndex){}
	public void searcherChannelPois(ItemInfo info){}
	
	public void onMapZoomChanged(int level){}
	public void onMapItemClick(int position){}
	
	public boolean onKeyDownForOut(int keyCode, KeyEvent msg) {
       return false;
   }
	/**
	 * Defaults to true for any page that does not override it.
	 */
	public boolean canPerfirmEvent(){return true;}

	@Override
	public void onBackToWindow() {
		
	}
	
	public void goToMap() {
		
	}
	
	public void closeSeparated() {
		
	}
	
	public int getChannelIndex(String tabId) {
		return 0;
	}
	public void startFreshItems(String nextIds) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}
	
	public void changeChildInAnim(String tabId){}
	
	public boolean checkItemInScreen(String tabId) {
		return false;
	}

	public void hideNaviBeeAD() {
		
	}

	@Override
	public void hideKeyboard() {
		
	}
	public void exitPrompt() {
		
	}

	@Override
	public void onSimPlaceChanged(String tabId) {
		
	}
	
	public void onMyPlaceChanged(String tabId , boolean isBeeSearch){}
	
	public void mapPoisToDetail(){
		
	}
	public void onPreviousAnimationEnd(Animation animation,int posions){}

	@Override
	public int getMyPosition() {
		return 0;
	}
	
	public void pushClearMain(){}
}
