/*
 * Defines the services the main activity offers to its pages. These cover switching pages with
 * animations, the current and chosen location, the user's channel lists, channel picture bytes
 * cached by key and position, and many set and get pairs that one page fills for another to read.
 * Because every method is abstract, what each call stores, returns or triggers depends on the
 * implementing class.
 */
package com.ellaza.android.train;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.ellaza.android.map.overlay.OverlayBubble;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.train.common.DetailPageInfo;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchResult;
import com.ellaza.android.train.common.Searcher;
import com.ellaza.android.train.common.VersionInfo;
import com.ellaza.android.train.ui.DetailPage;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 主界面(MainActivity)提供给各页面的接口：页面切换、位置、频道与数据传递。
 */
public interface ActivityInterface {

	boolean isOutAppCall();

	void setOutAppCallList(Boolean isOutAppCallList);

	String getShowType();

	Vector<ItemInfo> getMyChannels();

	void initMyChannes(boolean isFirstUse);

	/**
	 * Takes separate Animation objects for the entering and the leaving view, so the two can
	 * animate differently.
	 */
	void showPage(int flag, LayoutInterface lif, int index, int position, Animation in, Animation out);

	void showPrevious(int flag, LayoutInterface lif, int index, Animation in, Animation out);

	/**
	 * Unlike showPage, takes a single animation plus a map type and a mapState flag.
	 */
	void showAboutMapPage(int flag, LayoutInterface lif, int index, int position, Animation animation, int type, boolean mapState);

	/**
	 * The return path for map pages. It adds displayView and a previousAnimation flag, which
	 * showPrevious does not take.
	 */
	void showAboutMapPrevious(int flag, LayoutInterface lif, int index, Animation animation, int type, int displayView, boolean previousAnimation);

	SearchResult getChannelPois(String channelId);

	Location getMyLocation();

	void refresh(boolean isResetServiceData);

	void refreshItems(boolean isResetData, String ids);

	void refreshItem(ItemInfo item);

	void onLocationChangedFromOverlay(Location location);

	void setPoiPosition(int position);

	void setPoiTmpDatas(Vector<ItemInfo> infos);

	int getPoiPosition();

	Vector<ItemInfo> getPoiTmpDatas();

	void chmod(String permission, String path);

	boolean retrieveApkFromAssets(Context context, String assetName, String path);

	void showInstallConfirmDialog(Context context, String cachePath, View view, RelativeLayout.LayoutParams viewRl, int index);

	void startNavi(ItemInfo item);

	ItemInfo getCurChannel();

	int getCurChannelPosition();

	void setCurChannelPosition(int position);

	void setCurChannel(ItemInfo itemInfo);

	String getCurrentCity();

	void setURL(String url);

	String getURL();

	void setChannelFilterInfo(ItemInfo filterInfo);

	ItemInfo getChannelFilterInfo();

	void setFilterUrl(String filterUrl);

	String getFilterUrl();

	void setNeedAddChannel(ItemInfo mItemInfo, boolean add);

	ItemInfo getNeedAddChannel();

	boolean getChannelAdded();

	String getNearbyKeyWord();

	void setNearbyKeyWord(String keyword);

	void setItemInfo(ItemInfo mItemInfo);

	ItemInfo getItemInfo();

	VersionInfo getVersionInfo();

	void setVersionInfo(VersionInfo info);

	void setSuggestData(ItemInfo mSuggest);

	ItemInfo getSuggestData();

	void initOthersView();

	/**
	 * Returns raw image bytes rather than a decoded bitmap. Each call passes its own noNet flag
	 * and requested width and height.
	 */
	byte[] getChannelPic(String key, int position, boolean noNet, int picWidth, int picHeight);

	byte[] getNewChannelPic(String key, int position, boolean noNet, int picWidth, int picHeight);

	boolean isCacheInDisk(String key, int position);

	void refreshForScreen();

	String getFinishPicKey();

	void removeAllKeys();

	void setPicChannelSize(int w, int h);

	void initEachView(int mViewPage);

	void removeEachView(int mViewPage);

	/**
	 * Returns the concrete MainActivity, so any code holding this interface can reach beyond the
	 * methods listed here.
	 */
	MainActivity getActivity();

	ArrayList<String> getFinishPicKeys();

	void setFilterIndex(int index);

	int getFilterIndex();

	boolean isPageExits(int mViewPage);

	void weiXinShare(String shareContents, String title, String shareUrl, Drawable mDrawable);

	void addChannelPicTask(String key, boolean isRefresh);

	void setDrawable(Drawable drawable);

	Drawable getDrawable();

	void setShrotInfo(ItemInfo info);

	ItemInfo getShortInfo();

	void setSimPoint(GeoPoint point);

	GeoPoint getSimPoint();

	void setPoiInfo(String poiInfo);

	String getPoiInfo();

	void setMyChannels(Vector<ItemInfo> myChannels);

	/**
	 * Gives the position in use as a double array, not as a Location or GeoPoint like the other
	 * location methods.
	 */
	double[] getNowUsePoint();

	void setLastCity(String mCity);

	String getLastCity();

	String getCurrentAddress();

	void addCellLocationProvider(boolean avail);

	void setBubbleOverlay(OverlayBubble bubble);

	OverlayBubble getBubbleOverlay();

	void alreadyAdd(boolean isAdd);

	boolean getAlreadyAdd();

	void setDetailItemInfo(ItemInfo item);

	ItemInfo getDetailItemInfo();

	DetailPage getDetailPage();

	void setDetailPage(DetailPage detailPage);

	DetailPageInfo getDetailInfo();

	void setDetailInfo(DetailPageInfo detailInfo);

	void setPoisList(SearchResult list);

	void setMainSearcher(Searcher mSearcher);

	SearchResult getPoisList();

	Searcher getMainSearcher();

	Vector<ItemInfo> getMyCharacteristicChannels();

	void setMyCharacteristicChannels(Vector<ItemInfo> myChannels);

	void setBusinessItemInfo(ItemInfo info);

	ItemInfo getBusinessItemInfo();

	void setBusinessList(Vector<ItemInfo> pois);

	Vector<ItemInfo> getBusinessList();

	void notifyPoiData(SearchResult listResult);

	void setDisplayedView(int index);

	Location getChangeLoc();
}
