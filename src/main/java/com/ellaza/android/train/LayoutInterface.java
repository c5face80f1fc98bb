/*
 * Declares the operations a screen layout offers to its host. Comment banners group them into
 * flow, channel, title, map, detail, location and my-place layers. The host drives the layout
 * through lifecycle hooks (onResume, onPause, onDestroy), key handlers, animation callbacks and
 * data pushes such as notifyData, refreshChannelPois and onLocationChanged. Because no method has
 * a body, every rule about call order or shared state is left to the implementors.
 */
package com.ellaza.android.train;

import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;

import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchResult;

public interface LayoutInterface {
	// ==== Flow Layer =================================
	public boolean canPerfirmEvent();

	public void pushClearMain();

	public int getTabIndex();

	public int getMyViewPosition();

	public int getMyPosition();

	/**
	 * These take int arguments, so in a View subclass they overload View's no-argument
	 * onAttachedToWindow and onDetachedFromWindow rather than overriding them.
	 */
	public void onAttachedToWindow(int from, int to);

	public void onDetachedFromWindow(int direction);

	public void onPreviousAnimationEnd(Animation animation, int position);

	public void onAnimationEnd(Animation animation);

	public void onBackToWindow();

	public int getFromPageFlag();

	public void changeChildInAnim(String poiId);

	public boolean checkItemInScreen(String poiId);

	/**
	 * The final modifiers on interface parameters bind nothing; implementors may declare the same
	 * parameters without final.
	 */
	public void notifyData(final SearchResult searchResult,
			final boolean isRefresh);

	public void startFreshItems(String keyword);
	// ==== Channel Layer ==============================

	public void refreshChannelPois(int channelIndex, ItemInfo info, int from);

	public void exitPrompt();

	public void onResume();

	public void onPause();

	public boolean onKeyDown(int keyCode, KeyEvent event);

	public boolean onKeyDownForOut(int keyCode, KeyEvent event);

	public boolean onKeyBack(KeyEvent event);

	/**
	 * 如果返回的结果大于0，那么为此Channel的ID；如果小于0则为未找到的标识
	 * 
	 * @param channelName
	 * @return
	 */
	public int getChannelIndex(String channelName);

	public void searcherChannelPois(ItemInfo info);

	// ==== Title Layer ================================
	public void goBack();

	public void onTitleBarClick(View v);

	// ==== Map Layer ==================================
	public void mapPoisToDetail();

	public void goToMap();

	public void onMapZoomChanged(int mMapLevel);

	// ==== Detail info Layer ====================
	public void closeSeparated();

	// ==== LBS Layer ==================================
	public void onLocationChanged(Location location);

	// ==== My Place Layer =============================

	public void onMapItemClick(int itemIndex);

	public void onMyPlaceChanged(String place_id, boolean isAppear);

	/**
	 * 
	 * @param mallId
	 *            若有商场信息，表示模拟位置进入或修改了商场区域内
	 */
	public void onSimPlaceChanged(String mallId);

	public void onDestroy();

	/**
	 * 关闭收索框
	 */
	public void hideKeyboard();
}
