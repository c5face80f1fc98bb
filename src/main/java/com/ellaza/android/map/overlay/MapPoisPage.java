/*
 * Shows points of interest on a map as a paged list: items come from the activity interface or a
 * Searcher, are split into pages of ten, and the current page is drawn both as rows in a drag
 * layer and as tip bubbles on the map. An entry or return animation posts FIRST_MSG to MyHandler,
 * which sets up the location overlays, fills mMyPois, runs compute to fill mHtNum and calls
 * showPois. The paging buttons move mIndex. Moving past the known pages asks the Searcher for
 * more, and the results come back through notifyData. mMyPois, mHtNum, mCount, mIndex and
 * mCurPoiIndex are shared by the list rows, the tip adapter and the detail routing, so they must
 * change together.
 */
package com.ellaza.android.map.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellaza.android.map.widget.MMapTipView;
import com.ellaza.android.map.widget.MMapTipViewAdapter;
import com.ellaza.android.map.widget.OnTipHelperListener;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.TitleBar;
import com.ellaza.android.train.common.ImageCache;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchResult;
import com.ellaza.android.train.common.Searcher;
import com.ellaza.android.train.tools.Tools;
import com.ellaza.android.train.ui.BasePage;
import com.ellaza.android.train.ui.CustomProgressDialog;
import com.ellaza.android.train.ui.MyImageView;
import com.ellaza.android.widget.GuardView;
import com.ellaza.android.widget.MDragLayer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Map page registered under position 2001. It also receives image-load callbacks from ImageCache,
 * map tip clicks, zoom changes and search results, and routes each to the shared paging state.
 */
public class MapPoisPage extends BasePage implements View.OnClickListener,
		MDragLayer.OnSelectedChangedListener,ImageCache.OnMyListViewTefeshListener,AdapterView.OnItemClickListener,OnTipHelperListener {

	private View mRootView;
	
	private ActivityInterface mActivityInterface;
	private MapView mMapView;
	private MapController mMapController;

	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private View map_header;
	private View map_footer;
	
	private TitleBar mTitleBar;
	private ImageCache mImageCache;
	
	private Button btn_map_header_previous;
	private Button btn_map_header_next;
	private TextView tv_map_header_middle;

	private ImageButton btn_poi_previous;
	private ImageButton btn_poi_next;
		
	/**
	 * Identifies the page that opened this one. It is set in onAttachedToWindow and drives goBack
	 * and the detail routing. 5 forces the plain bubble style and marks details as coming from
	 * page 1. 3 and 19 return to those views. Any other value returns to view 4.
	 */
	private int mFromPageFlag = 4;
	private MDragLayer mScrollLayer;
	
	private ItemInfo poiChannel;

	/**
	 * Absolute index into mMyPois of the POI that row clicks and tip clicks open. It is set by
	 * showPois to the first item of the page, by ListItemClick, and by getTipView.
	 */
	private int mCurPoiIndex = 0;
	/**
	 * Passed to addPoiOverlays when a page is redrawn after returning from a detail or route view.
	 * It is reset to 0 whenever a new result page is appended.
	 */
	private int mTmpCurPoiIndex = 0;
	private MyLocOverlay mMLocOverlay;
	private String mIsRedirect = "";
	//list 所需几个变量
	private Vector<ItemInfo> mMyPois = new Vector<ItemInfo>();
	/**
	 * Items of the page currently on the map, the same list handed to MyAdapter. Tip clicks, image
	 * refreshes and bubble buttons index into it by position within the page.
	 */
	private List<ItemInfo> poiLists;
	/**
	 * Page number to item count. For example, 23 items map to {0:10, 1:10, 2:3}. Each page fetched
	 * from the server is added under the page index that was current when it arrived.
	 */
	private Hashtable<Integer, Integer>mHtNum = new Hashtable<Integer, Integer>();
	/**
	 * Number of known pages. It is -1 until compute runs, and it grows by one for each extra page
	 * the server returns.
	 */
	private int mCount = -1;
	/**
	 * Zero-based current page, used both to pick items and to build the "Page"+index image-cache
	 * keys.
	 */
	private int mIndex = 0;

	/**
	 * Created with the no-argument Handler constructor, so its messages run on the thread that
	 * builds this page. Location and data updates are posted here so they touch views on that
	 * thread.
	 */
	private MyHandler mHandler = new MyHandler();
	private static final int FIRST_MSG = 0x00;
	private static final int LOAD_DATA = 0x01;
	private static final int SHOW_DATA = 0x02;
	private static final int SHOW_DATA2 = 0x03;
	private static final int GET_MY_LOCATION = 0x04;

	private CustomProgressDialog progressDialog = null; // 进度条对话框
	private Searcher mSearcher;
	private OverLayPoints pointsOverLay;
	
	private GuardView mGuardView;
	
	private ImageButton btn_zoom_in;
	private ImageButton btn_zoom_out;
	private ImageButton btn_map_center;
	 private MMapTipView mMapTipView;
	 
	 /**
	  * Comma-separated field names read from the channel's "showContents". Together with showView
	  * it selects which bubble layout MyAdapter inflates.
	  */
	 private String showConents;
	 private Integer showView = 1;
	 private ArrayList<String> titles = new ArrayList<String>();
	
	 /**
	  * Only read, by the header paging buttons. Those buttons page only while these are false.
	  */
	 private boolean isNextEnable = false;
	 private boolean isPreviousEnable = false;
	 /**
	  * Page id reported by the last onPreviousAnimationEnd. When the title bar is clicked from
	  * page 3, a value of 4 means going back to view 4 uses the "previous" animation instead of
	  * opening it fresh.
	  */
	 private int mPreviousFlag = -1;
	 
	/**
	 * initView needs mContext, mActivityInterface and mMapView already assigned, so the
	 * assignments must stay ahead of it.
	 */
	public MapPoisPage(Context context, View rootView, MapView mapView, ActivityInterface activityInterface) {
		mRootView = rootView;
		mMapView = mapView;
		mContext = context;
		mActivityInterface = activityInterface;
		mMapController = mapView.getController();

		View view = mRootView.findViewById(R.id.rl_map_pois);
		initView(view);
	}

	/**
	 * Wires every button of the pois panel to this page's onClick. It also adds the POI overlay
	 * and the shared location overlay to the map. The icon's bounds are centred on its anchor, so
	 * a 40x40 icon gets bounds (-20,-20,20,20).
	 */
	private void initView(View view) {

		mInflater = LayoutInflater.from(mContext);
		// top 标题栏
		mTitleBar = new TitleBar(mContext, view, this, mActivityInterface);
		mImageCache = new ImageCache(mContext,this);
		mTitleBar.setImageCache(mImageCache);
		
		ImageView btn_home = (ImageView) view.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		
		Drawable poiPic = mContext.getResources().getDrawable(
				R.drawable.icon);
		int w = poiPic.getIntrinsicWidth();
		int h = poiPic.getIntrinsicHeight();
		poiPic.setBounds(new Rect(-w / 2, -h / 2, w / 2, h / 2));
		
		pointsOverLay = new OverLayPoints(poiPic,this);
		mMapView.getOverlays().add(pointsOverLay);
		
		mMLocOverlay = MyLocOverlay.getInstance(mContext, poiPic, mMapView);
		mMapView.getOverlays().add(mMLocOverlay);
		
		mMapTipView = (MMapTipView)view.findViewById(R.id.maptipview);
		mMapTipView.setMapView(mMapView);
		mMapTipView.setOnItemClickListener(this);
		mMapTipView.setOnTipHelperListener(this);
		// 底部
		map_footer = view.findViewById(R.id.map_footer);

		// list view
		mScrollLayer = (MDragLayer) view.findViewById(R.id.scrollLayer);
		mScrollLayer.setOnSelectedChangedListener(this);
		View btn_list_prev = view.findViewById(R.id.btn_list_prev);
		btn_list_prev.setOnClickListener(this);

		View btn_list_next = view.findViewById(R.id.btn_list_next);
		btn_list_next.setOnClickListener(this);

		map_footer.setVisibility(View.GONE);
		// 头部
		map_header = view.findViewById(R.id.map_header);

		btn_map_header_previous = (Button) view
				.findViewById(R.id.btn_map_header_previous);
		btn_map_header_previous.setOnClickListener(this);

		btn_map_header_next = (Button) view
				.findViewById(R.id.btn_map_header_next);
		btn_map_header_next.setOnClickListener(this);

		tv_map_header_middle = (TextView) view
				.findViewById(R.id.tv_map_header_middle);

		btn_poi_previous = (ImageButton) view.findViewById(R.id.btn_poi_previous);
		btn_poi_previous.setOnClickListener(this);

		btn_poi_next = (ImageButton) view.findViewById(R.id.btn_poi_next);
		btn_poi_next.setOnClickListener(this);
		
		mGuardView = (GuardView) view.findViewById(R.id.myloc_guide_view); 
		mGuardView.setMapView(mMapView);
		
		btn_zoom_in = (ImageButton) view.findViewById(R.id.btn_zoom_in);
		btn_zoom_out = (ImageButton) view.findViewById(R.id.btn_zoom_out);
		btn_map_center = (ImageButton) view.findViewById(R.id.btn_map_center);
		btn_zoom_in.setOnClickListener(this);
		btn_zoom_out.setOnClickListener(this);
		btn_map_center.setOnClickListener(this);
	}
	
	// 按每页10条计算页数及每页的条数
	private void compute(Vector<ItemInfo> infos) {
		int size = infos.size();
		int remainder = size % 10;
		mCount = size / 10;
		if (remainder != 0) {
			mCount++;
		}
		for (int i = 0; i < mCount; i++) {
			mHtNum.put(i, 10);
			if (i == mCount -1) {
				if (remainder != 0) {
					mHtNum.put(i, remainder);
				}
			}
		}
	}
	
	/**
	 * The dialog is reused while it exists and is rebuilt after stopProgressDialog nulls it. It is
	 * shown only if not already showing. Any exception is printed and ignored, so a failed dialog
	 * does not stop the search request.
	 */
	private void showProgressDialog(String title, String msg) {
		try {
			if (progressDialog == null || !progressDialog.isShowing()) {
				if (progressDialog == null && mContext != null) {
					progressDialog = CustomProgressDialog
							.createDialog(mContext);
				}
				if (!Tools.isNull(msg)) {
					progressDialog.setMessage(msg);
				}
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface arg0,int keyCode, KeyEvent evnet) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							return false;
						case KeyEvent.KEYCODE_SEARCH:
							return true;
						}
						return false;
					}
				});
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 停止进度条
	 */
	private void stopProgressDialog() {
		// Nulling the field makes the next showProgressDialog create a fresh dialog with its
		// listener attached again.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Builds one list row for the item at absolute index index and appends it to the drag layer.
	 * The row click opens the detail routing for that same index.
	 */
	private void addItem(ItemInfo item,int index) {
		if (item != null) {
			View view = mInflater.inflate(R.layout.layout_maplist_item, null);
			// The "snippet" field takes priority as the address line. mAddress is only the
			// fallback when the snippet is empty.
			String addrs = item.getString("snippet");
			if(TextUtils.isEmpty(addrs)) {
				addrs = item.mAddress;
			}
			
			TextView text1 = (TextView)view.findViewById(R.id.text1);
			TextView text2 = (TextView)view.findViewById(R.id.text2);
			TextView text3 = (TextView)view.findViewById(R.id.text3);
			RatingBar ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
			
			// 计算距离值
			Location myLoc = mActivityInterface.getMyLocation();
			// Distance is shown only with a real fix. A location at exactly 0.0 latitude or
			// longitude counts as unknown and hides the distance view.
			if(myLoc != null && myLoc.getLatitude() != 0.0 && myLoc.getLongitude() != 0.0) {
				text3.setVisibility(View.VISIBLE);
				if (null != item && null != item.mDistance) {
					double distance = Double.parseDouble(item.mDistance);
					text3.setText(Tools.formatKM((int)distance));
				}
			}else {
				text3.setVisibility(View.GONE);
			}
			
			// The default is 3 stars when "rating" is missing or fails to parse. An explicit 0
			// hides the bar with INVISIBLE, so the row keeps its layout space.
			int rating = 3;
			if(!Tools.isNull(item.getString("rating"))) {
				try{
					rating = Integer.parseInt(item.getString("rating"));
				}catch (Exception e) {
				}
			}
			if(rating == 0) {
				ratingBar.setVisibility(View.INVISIBLE);
			}else{
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating(rating);
			}
			
			text1.setText(item.mName);
			text2.setText(Tools.formatStr(addrs,""));
			
			MyImageView icon1 = (MyImageView)view.findViewById(R.id.icon1);
			// Measuring with (0,0) uses UNSPECIFIED specs, so the icon's natural size is fixed
			// into its layout params before any image is loaded into it.
			icon1.measure(0,0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(icon1.getMeasuredWidth(), icon1.getMeasuredHeight());
			icon1.setLayoutParams(lp);
			
			String imgUrl = item.getString("mapViewImage");
			if (!Tools.isNull(imgUrl)) {
				// The tag joins the URL and the row index, for example "http...png@12", so a
				// loaded image can be matched to its row.
				icon1.setTag(imgUrl+"@"+index);//临时数据:index
				icon1.setImageCache(mImageCache,imgUrl);
				mImageCache.setDrawableCache(imgUrl, icon1);
			}
			view.setOnClickListener(new ListItemClick(index));
			mScrollLayer.addView(view);
		}
	}
	/**
	 * Click handler for list rows. It captures the absolute item index at creation time, so rows
	 * keep pointing at the right item after paging.
	 */
	private class ListItemClick implements View.OnClickListener {
		private int position;
		public ListItemClick(int position) {
			this.position = position;
		}
		
		public void onClick(View v) {
			mCurPoiIndex = position;
			ItemInfo curChannel = null;
			if(Configs.APPCENTER_TO_LIST) {
				curChannel = mActivityInterface.getNeedAddChannel();
			}else {
				curChannel = mActivityInterface.getCurChannel();
			}
			// Routing rule: when the opener is page 5 or there is no channel, the item always
			// opens in detail view 21. Otherwise the channel's "redirect" decides: "2" opens view
			// 19, "1" opens a web page (view 11) only if the item has a url, and anything else
			// opens detail view 21.
			if(mFromPageFlag != 5 && curChannel != null) {
				mIsRedirect = curChannel.getString("redirect");
				if(!Tools.isNull(mIsRedirect) && mIsRedirect.equals("2")) {
					ItemInfo item = mMyPois.get(mCurPoiIndex);
					mActivityInterface.setItemInfo(item);
					
					mActivityInterface.initEachView(19);
					Configs.MAP_TO_WEIBO_DETAIL = true;
					
					mActivityInterface.setDisplayedView(19);
					//显示list【微博】
					mActivityInterface.showAboutMapPage(4003, MapPoisPage.this, 
							19,-1, 
							MAnimation.map_in,0,false);
				}else if(!Tools.isNull(mIsRedirect) && mIsRedirect.equals("1")) { //跳转网页
					ItemInfo item = mMyPois.get(mCurPoiIndex);
					
					if(!Tools.isNull(item.getString("url"))) {
						mActivityInterface.setURL(item.getString("url"));
						
						mActivityInterface.initEachView(11);
						mActivityInterface.setDisplayedView(11);
						mActivityInterface.showAboutMapPage(0, MapPoisPage.this, 
								11,-1, 
								MAnimation.map_in,0,false);
					}
				}
				else {

					ItemInfo item = mMyPois.get(mCurPoiIndex);

					if(item != null) {
						mActivityInterface.setDetailItemInfo(item);
						mActivityInterface.initEachView(21);
						Configs.MAP_TO_WEIBO_DETAIL = true;
						Configs.DETAOL_FROM_PAGE = 0;


						mActivityInterface.setDisplayedView(21);
						//显示poi【详情】
						mActivityInterface.showAboutMapPage(4003, MapPoisPage.this,
								21,-1,
								MAnimation.map_in,0, false);
					}
				}
			} else {
				ItemInfo item = mMyPois.get(mCurPoiIndex);
				if(item != null) {
					mActivityInterface.setDetailItemInfo(item);
					mActivityInterface.initEachView(21);
					Configs.MAP_TO_WEIBO_DETAIL = true;
					
					// Records which page detail view 21 was reached from: 1 when the opener is
					// page 5, otherwise 0.
					if(mFromPageFlag == 5) {
						Configs.DETAOL_FROM_PAGE = 1;
					}else {
						Configs.DETAOL_FROM_PAGE = 0;
					}

					//显示poi【详情】
					mActivityInterface.showAboutMapPage(4003, MapPoisPage.this,
							21,-1,
							MAnimation.map_in,0, false);
				}
			}
		}
	}
	
	/**
	 * Opens the detail for mCurPoiIndex, which getTipView last set to the bubble's absolute index.
	 * It is reached from onTipClick.
	 */
	public void mapPoisToDetail(){
		ItemInfo curChannel = null;
		if(Configs.APPCENTER_TO_LIST) {
			curChannel = mActivityInterface.getNeedAddChannel();
		}else {
			curChannel = mActivityInterface.getCurChannel();
		}
		if(mFromPageFlag != 5 && curChannel != null) {
			mIsRedirect = curChannel.getString("redirect");
			// Same routing as ListItemClick. This check accepts an empty redirect where
			// ListItemClick uses isNull.
			if(mIsRedirect != null && mIsRedirect.equals("2")) {
				ItemInfo item = mMyPois.get(mCurPoiIndex);
				mActivityInterface.setItemInfo(item);
				
				mActivityInterface.initEachView(19);
				Configs.MAP_TO_WEIBO_DETAIL = true;
				
				mActivityInterface.setDisplayedView(19);
				//显示list【微博】
				mActivityInterface.showAboutMapPage(4003, MapPoisPage.this, 
						19,-1, 
						MAnimation.map_in,0,false);
			}else if(!Tools.isNull(mIsRedirect) && mIsRedirect.equals("1")) { //跳转网页
				ItemInfo item = mMyPois.get(mCurPoiIndex);
				
				if(!Tools.isNull(item.getString("url"))) {
					mActivityInterface.setURL(item.getString("url"));
					
					mActivityInterface.initEachView(11);
					mActivityInterface.setDisplayedView(11);
					mActivityInterface.showAboutMapPage(0, MapPoisPage.this, 
							11,-1, 
							MAnimation.map_in,0,false);
				}
			} else {

				ItemInfo item = mMyPois.get(mCurPoiIndex);
				mActivityInterface.setDetailItemInfo(item);
				mActivityInterface.initEachView(21);
				Configs.MAP_TO_WEIBO_DETAIL = true;
				Configs.DETAOL_FROM_PAGE = 0;
				
				mActivityInterface.setDisplayedView(21);
				//显示poi【详情】
				mActivityInterface.showAboutMapPage(4003, MapPoisPage.this,
						21,-1,
						MAnimation.map_in,0, false);
			}
		} else {
			ItemInfo item = mMyPois.get(mCurPoiIndex);
			
			mActivityInterface.setDetailItemInfo(item);
			mActivityInterface.initEachView(21);
			Configs.MAP_TO_WEIBO_DETAIL = true;
			if(mFromPageFlag == 5) {
				Configs.DETAOL_FROM_PAGE = 1;
			}else {
				Configs.DETAOL_FROM_PAGE = 0;
			}
			
			mActivityInterface.setDisplayedView(21);
			//显示poi【详情】
			mActivityInterface.showAboutMapPage(4003, MapPoisPage.this,
					21,-1,
					MAnimation.map_in,0, false);
		}
	}
	
	/**
	 * Handles every button registered in initView. The two next buttons share one rule: recycle
	 * this page's images, advance, and, once past the last known page with a Searcher present,
	 * fetch more if the server has more. Otherwise the page is shown only if mHtNum has an entry
	 * for it.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_map_header_previous:
			if (!isPreviousEnable) {
				if(mIndex != 0) {
					mIndex--;
					mHandler.sendEmptyMessage(SHOW_DATA2);
				}
			}
			break;
		case R.id.btn_map_header_next:
			if (!isNextEnable) {
				// True while the current page exists in mHtNum. With 3 pages at index 2, the next
				// click moves to index 3, which is only shown if a server page fills it.
				if (mHtNum.size() >= mIndex+1) {
					mImageCache.recycle("Page"+mIndex);
					mIndex++;
					if (mSearcher != null && mIndex >= mCount) {
						if (mSearcher.hasNextPage()) {
							mHandler.sendEmptyMessage(LOAD_DATA);
						}else {
							if (mHtNum.get(mIndex) != null) {
								mHandler.sendEmptyMessage(SHOW_DATA2);
							}
						}
					}else {
						if (mHtNum.get(mIndex) != null) {
							mHandler.sendEmptyMessage(SHOW_DATA2);
						}
					}
				}
			}
			break;
		case R.id.btn_zoom_out:
			// The zoom_out button raises the zoom level by one and zoom_in lowers it. setZoomLevel
			// drops values outside 0..max.
			int index = mMapView.getZoomLevel() + 1;
			setZoomLevel(index);
			break;
		case R.id.btn_zoom_in:
			index = mMapView.getZoomLevel() - 1;
			setZoomLevel(index);
			break;
		case R.id.btn_poi_previous:
			if (mIndex != 0) {
				mImageCache.recycle("Page"+mIndex);
				mIndex--;
				mHandler.sendEmptyMessage(SHOW_DATA2);
			}
			break;
		case R.id.btn_poi_next:
			if (mHtNum.size() >= mIndex+1) {
				mImageCache.recycle("Page"+mIndex);
				mIndex++;
				if (mSearcher != null && mIndex >= mCount) {
					if (mSearcher.hasNextPage()) {
						mHandler.sendEmptyMessage(LOAD_DATA);
					}else {
						if (mHtNum.get(mIndex) != null) {
							mHandler.sendEmptyMessage(SHOW_DATA2);
						}
					}
				}else {
					if (mHtNum.get(mIndex) != null) {
						mHandler.sendEmptyMessage(SHOW_DATA2);
					}
				}
			}
			break;
		case R.id.btn_map_center:
			Location myLoc = mActivityInterface.getMyLocation();
			if (myLoc != null) {
				// The location is truncated to 1e-5 degrees, then multiplied by 10 to get GeoPoint
				// microdegrees. For example, 39.9087654 becomes 3990876 and then 39908760.
				int mTmpLat = (int) (myLoc
						.getLatitude() * 100000); // 定位点纬度
				int mTmpLng = (int) (myLoc
						.getLongitude() * 100000); // 定位点经度
				GeoPoint ctrPt = new GeoPoint(mTmpLat * 10, mTmpLng * 10);
				mMapView.getController().animateTo(ctrPt);
			}
			break;
		case R.id.btn_home:
			goBack();
			break;
		case R.id.btn_list_prev:
			mScrollLayer.showPrevious();
			break;

		case R.id.btn_list_next:
			mScrollLayer.showNext();
			break;
		}

	}
	/**
	 * Clamps mIndex into 0..mCount-1, then enables the poi buttons. Previous is off on page 0.
	 * Next is off on the last known page when there is no Searcher or the Searcher has no next
	 * page. With mCount 0, the second clamp leaves mIndex at -1.
	 */
	private void setButtonEnable(){
		if (mIndex <= 0) {
			mIndex = 0;
		}
		if (mIndex > mCount-1) {
			mIndex = mCount-1;
		}
		if(mIndex == 0){
			btn_poi_previous.setEnabled(false);
			btn_poi_next.setEnabled(true);
			if(mSearcher != null && mIndex == mCount - 1 && !mSearcher.hasNextPage()){
				btn_poi_next.setEnabled(false);
			}else if(mSearcher == null && mIndex == mCount - 1){
				btn_poi_next.setEnabled(false);
			}
		}else{
			if(mSearcher != null && mIndex == mCount - 1 && !mSearcher.hasNextPage()){
				btn_poi_previous.setEnabled(true);
				btn_poi_next.setEnabled(false);
			}else if(mSearcher == null && mIndex == mCount - 1){
				btn_poi_previous.setEnabled(true);
				btn_poi_next.setEnabled(false);
			}else{
				btn_poi_previous.setEnabled(true);
				btn_poi_next.setEnabled(true);
			}
		}
	}
	/**
	 * Shows page index. The start and end are found by summing page sizes. For {0:10, 1:10, 2:3}
	 * and index 2: size 3, num 23, start 20, and the header reads "第21~23家". Every item on the
	 * page gets freshFlag "0" so image callbacks can later mark it for redraw.
	 */
	private void showPois(int index){
		int size = 0;
		if(mHtNum != null && mHtNum.size() > index)
			size = mHtNum.get(index);
		int num=0;
		for (int i= 0; i < index+1; i++) {
			if(mHtNum != null && mHtNum.size() > i) {
				num +=mHtNum.get(i);
			}
		}
		mCurPoiIndex = num - size;
		tv_map_header_middle.setText("第" + (num - size + 1) + "~" + num + "家");
		// Set when returning from a route or detail view. The list rows are kept and only the
		// bubbles are rebuilt. The flag is cleared, so the next showPois does a full rebuild.
		if (Configs.MAP_POIS_TO_ROUTE) {
			Configs.MAP_POIS_TO_ROUTE = false;
			List<ItemInfo> tmpList = new ArrayList<ItemInfo>();
			for (int i= num - size ; i < num ; i++) {
				ItemInfo item = null;
				if(mMyPois != null && mMyPois.size() > i)
					item = mMyPois.get(i);
				if (item != null) {
					item.put("freshFlag", "0");
					tmpList.add(item);
				}
			}
			addPoiOverlays(tmpList,mTmpCurPoiIndex);
		}else {
			cleanPoisAndBubbles();
			List<ItemInfo> tmpList = new ArrayList<ItemInfo>();
			for (int i= num - size ; i < num ; i++) {
				// The rows are cleared only when the loop starts, so the drag layer then holds
				// only this page's rows.
				if(i == num - size){
					mScrollLayer.removeAllViews();
				}
				ItemInfo item = null;
				if(mMyPois != null && mMyPois.size() > i)
					item = mMyPois.get(i);
				if (item != null) {
					item.put("freshFlag", "0");
					tmpList.add(item);
					addItem(item,i);
				}
			}
			addPoiOverlays(tmpList,-1);
		}
		setButtonEnable();
	}
	
	@SuppressWarnings("deprecation")
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs after the page becomes visible. It picks the channel that decides the bubble
			// style, shifts the map camera, adds the real and optional simulated location
			// overlays, and starts the guard view's scan. When pois are not being reused, it
			// appends the stored items and paginates them. If no stored items exist it breaks
			// early and skips the zoom button setup.
			case FIRST_MSG:
				if(Configs.APPCENTER_TO_LIST) {
					poiChannel = mActivityInterface.getNeedAddChannel();
				}else {
					poiChannel = mActivityInterface.getCurChannel();
				}
				mMLocOverlay.setGuardView(mGuardView);
				mMapView.getCamera().setOffCenterRatio(0.083333336f);//向上移动
				Configs.CHANGE_LOC = false;
				
				Location location = mActivityInterface.getMyLocation();
				if (location != null) {
					mMLocOverlay.addMyLocOverlay(location);
				}
				if (Configs.USE_SIM_LOC) {
					GeoPoint simPoint = mActivityInterface.getSimPoint();
					if (simPoint != null) {
						mMLocOverlay.addSimLocOverlay(simPoint);
					}
				} else {
					mGuardView.setSimGeoPoint(null);
					mGuardView.setSimLocPoint(null);
				}
				mGuardView.startScan();
				// 结果
				if (!Configs.isFromFavourite) {
					mSearcher = mActivityInterface.getMainSearcher();
				}
				if (Configs.MAP_POIS_TO_ROUTE) {
					showPois(mIndex);
				} else {
					Vector<ItemInfo> infos = mActivityInterface.getPoiTmpDatas();
					//没有数据时不再继续处理
					if(infos!=null) {
						mMyPois.addAll(infos);
						compute(mMyPois);
						showPois(mIndex);
					}else {
						break;
					}
				}
				// 控制 地图上缩放按钮是否可点
				if(mMapView.getZoomLevel() == mMapView.getMaxZoomLevel()){
					btn_zoom_out.setEnabled(false);
				}else if(mMapView.getZoomLevel() == 0){
					btn_zoom_in.setEnabled(false);
				}else{
					btn_zoom_in.setEnabled(true);
					btn_zoom_out.setEnabled(true);
				}
				break;
			case LOAD_DATA:
				// Next stays disabled until notifyData re-enables it after the request finishes.
				btn_poi_next.setEnabled(false);
				setSearchMoreRequest();
				break;
			case SHOW_DATA:
				// Appends one fetched page as page mIndex and counts it as a new page, as
				// notifyData does for search results.
				Vector<ItemInfo> requestInfos = (Vector<ItemInfo>)msg.obj;
				if (requestInfos != null && requestInfos.size() > 0) {
					cleanPoisAndBubbles();
					mMyPois.addAll(requestInfos);
					mHtNum.put(mIndex, requestInfos.size());
					mCount++;
					showPois(mIndex);
					mTmpCurPoiIndex = 0;
				}
				stopProgressDialog();
				break;
			case SHOW_DATA2:
				showPois(mIndex);
				break;
			case GET_MY_LOCATION:
				Location loc = (Location) msg.obj;
				if (loc != null) {
					mMLocOverlay.addMyLocOverlay(loc);
				}
				break;
			}
		}
	}
	
	/**
	 * Starts a next-page fetch only when the server reports more pages and no search is running.
	 * When no current channel exists, mIndex is stepped back to undo the advance made by the next
	 * click. The results arrive in notifyData as TYPE_SEARCH_CHANNEL_POI_NEXT.
	 */
	public void setSearchMoreRequest() {
		// 若服务器可加载 调用searchNextPage();
		if(mSearcher != null) {
			if (mSearcher.hasNextPage() && !mSearcher.isSearching()) {
				if(Configs.APPCENTER_TO_LIST) {
					ItemInfo curChannel = mActivityInterface.getNeedAddChannel();
					mSearcher.searchNextPage(curChannel.mId,1);
				}else {
					ItemInfo curChannel = mActivityInterface.getCurChannel();
					if (curChannel == null) {
						//没有当前频道时退回原页并禁用下一页
						mIndex--;
						btn_poi_next.setEnabled(false);
						return;
					}
					mSearcher.searchNextPage(curChannel.mId,1);
				}
				showProgressDialog(null,mContext.getString(R.string.uploading));
			}
		}
	}
	
	/** 清除已显示的点与布丁 */
	public void cleanPoisAndBubbles() {
		// Image-cache keys are per page, so every page from 0 up to the current one is recycled,
		// not just the visible one.
		pointsOverLay.clean();
		 if(mMapTipView != null) {
			 mMapTipView.clear();
			for (int i = 0; i <= mIndex; i++) {
				if(mImageCache != null)
					mImageCache.recycle("Page"+i);
			}
		 }
	}
	
	/**
	 * Fixed id of this page, which goBack removes from the activity's views.
	 */
	public int getMyViewPosition() {
		return 2001;
	}
	
	public int getFromPageFlag() {
		return mFromPageFlag;
	}
	
	/**
	 * flag becomes mFromPageFlag. Only the pois panel of the shared root view is left visible.
	 * Data loads later, when onAnimationEnd posts FIRST_MSG.
	 */
	public void onAttachedToWindow(int flag,int key) {
		mFromPageFlag = flag;
		mTitleBar.setFromViewFlag(flag,key);
		
		mRootView.setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.rl_map_myloc).setVisibility(View.GONE);
		mRootView.findViewById(R.id.rl_map_pois).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.rl_map_route).setVisibility(View.GONE);
		 mActivityInterface.getActivity().getWindow().setSoftInputMode(
				 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
	}

	public void onAnimationEnd(Animation animation) {
		mHandler.sendEmptyMessage(FIRST_MSG);
	}
	
	/**
	 * Resets paging before leaving. mIndex is set to 0 before cleanPoisAndBubbles, so only "Page0"
	 * is recycled there. The whole cache is then recycled on a background thread. The return view
	 * follows mFromPageFlag: 5, 19 and 3 return to themselves, and anything else returns to 4.
	 */
	public void goBack() {
		
		mHtNum.clear();
		mMyPois.clear();
		mIndex = 0;
		cleanPoisAndBubbles();
		mScrollLayer.removeAllViews();
		map_footer.setVisibility(View.GONE);
		int viewPosition = 4;
		if (mFromPageFlag == 5) {
			viewPosition = 5;
		}else if(mFromPageFlag == 19){
			viewPosition = 19;
		}else if(mFromPageFlag == 3){
			viewPosition = 3;
		}
		
		mActivityInterface.initEachView(viewPosition);
		
		// Returning to page 3 also removes view 4 and clears any channel that was being added from
		// the app centre, along with its flag.
		if(viewPosition == 3){
			
			mActivityInterface.removeEachView(4);
			
			mActivityInterface.setDisplayedView(3);
			mActivityInterface.showAboutMapPrevious(
					4003, MapPoisPage.this, 
					viewPosition, MAnimation.map_in, 0, -1,true);
			
			if(Configs.APPCENTER_TO_LIST) {
				mActivityInterface.setNeedAddChannel(null,false);
				Configs.APPCENTER_TO_LIST = false;
			}
		}else if(viewPosition == 5){
			mActivityInterface.showAboutMapPrevious(
					4003, MapPoisPage.this, 
					viewPosition, MAnimation.map_in, 0, -1,true);
		} else {
			mActivityInterface.showAboutMapPrevious(
							4003, MapPoisPage.this, 
							viewPosition, MAnimation.map_in, 0, -1,false);
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mImageCache.recycle();
			}
		}).start();
		
		map_header.setVisibility(View.GONE);
		
		mMLocOverlay.clean();
		 if(mMapTipView != null) {
			 mMapTipView.clear();
			for (int i = 0; i <= mIndex; i++) {
				if(mImageCache != null)
					mImageCache.recycle("Page"+i);
			}
		 }
		
		// The location overlay is a shared instance, so it is removed from the map here and added
		// again by initView on the next construction.
		mMapView.getOverlays().remove(mMLocOverlay);
		mGuardView.stopScan();
		mActivityInterface.removeEachView(2001);
	}
	
	/**
	 * Clears the same paging state as goBack and also clears MAP_POIS_TO_ROUTE, so a later entry
	 * rebuilds the list instead of reusing it.
	 */
	public void onDestroy() {
		super.onDestroy();
		mHtNum.clear();
		mMyPois.clear();
		mIndex = 0;
		cleanPoisAndBubbles();
		mScrollLayer.removeAllViews();
		map_footer.setVisibility(View.GONE);
		stopProgressDialog();
		Configs.MAP_POIS_TO_ROUTE = false;
	}

	public void onDetachedFromWindow(int flag) {
		cleanPoisAndBubbles();
		
		mMLocOverlay.clean();
		mMapView.getOverlays().remove(mMLocOverlay);
	}

	@Override
	public void onTitleBarClick(View v) {
		// From page 3, the title bar opens view 4 instead of going back. If view 4 was the last
		// page returned from, it uses the previous animation. mMyPois is then emptied so the next
		// FIRST_MSG does not append items twice.
		if (mFromPageFlag == 3) {
			mActivityInterface.initEachView(4);
			if (mPreviousFlag == 4) {
				mActivityInterface.showAboutMapPrevious(4003, MapPoisPage.this,
						4, MAnimation.map_in, 0, -1,false);
			} else {
				mActivityInterface.setDisplayedView(4);
				mActivityInterface.showAboutMapPage(4003,
						MapPoisPage.this, 4, -1, 
						MAnimation.map_in, 0,false);
			}
			mMyPois.clear();
		} else {
			goBack();
		}

	}
	
	/**
	 * Returns true for every key, so this page consumes all key presses, not only BACK.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return true;
	}
	
	public void onSelectChanged(int newPosition) {
		
	}
	/**
	 * Location updates are routed through the handler, so the overlay is changed on the handler's
	 * thread.
	 */
	public void onLocationChanged(Location location) {
		Message msg = new Message();
		msg.what = GET_MY_LOCATION;
		msg.obj = location;
		mHandler.sendMessage(msg);
	}

	@Override
	public void notifyData(SearchResult listResult, boolean isDisplayView) {
		// Results of a next-page search are appended as page mIndex. Copies of the full list are
		// handed back to the activity so other views see every loaded page. An empty page undoes
		// the advance by decrementing mIndex. Next is re-enabled whenever the server still has
		// more.
		switch (listResult.getType()) {
		case Searcher.TYPE_SEARCH_CHANNEL_POI_NEXT:
			Vector<ItemInfo> requestInfos = listResult.getResults();
			
			if (listResult.getResults() != null && listResult.getResults().size() > 0) {
				cleanPoisAndBubbles();
				
				mMyPois.addAll(requestInfos);
				mHtNum.put(mIndex, requestInfos.size());
				mCount++;
				showPois(mIndex);
				mTmpCurPoiIndex = 0;
				
				listResult.setResults((Vector<ItemInfo>)mMyPois.clone());
				mActivityInterface.setPoisList(listResult);
				mActivityInterface.setPoiTmpDatas((Vector<ItemInfo>)mMyPois.clone());
			}else {
				mIndex--;
			}
			stopProgressDialog();
			if(mSearcher != null && mSearcher.hasNextPage()){
				btn_poi_next.setEnabled(true);
			}
			break;
		case Searcher.TYPE_FILTER_CHANGED:
			// After a filter change the activity receives a copy of the new results as its list,
			// while the stored POI data keeps a copy of the items loaded here.
			requestInfos = listResult.getResults();
			//【回】要存以前的POI
			listResult.setResults((Vector<ItemInfo>)requestInfos.clone());
			mActivityInterface.setPoisList(listResult);
			mActivityInterface.setPoiTmpDatas((Vector<ItemInfo>)mMyPois.clone());
			break;
		}
	}
	
	private void setZoomLevel(int index) {
		int maxIndex = mMapView.getMaxZoomLevel();
		if (index >= 0 && index <= maxIndex) {
			mMapView.getController().zoomTo(index);
		}
	}

	@Override
	public void onMapZoomChanged(int zoomLev) {
		if(zoomLev == mMapView.getMaxZoomLevel()){
			btn_zoom_out.setEnabled(false);
		}else if(zoomLev == 0){
			btn_zoom_in.setEnabled(false);
		}else{
			btn_zoom_in.setEnabled(true);
			btn_zoom_out.setEnabled(true);
		}
	}
	public void onMapItemClick(int position) {
	}

	@Override
	public void onPreviousAnimationEnd(Animation animation,int provinceFlag) {
		mPreviousFlag = provinceFlag;
		if (provinceFlag == 21
			|| provinceFlag == 19) {
			Configs.MAP_POIS_TO_ROUTE = true;
		}else if(provinceFlag == 4){
			mIndex = 0;
		}
		if (provinceFlag == 21 || provinceFlag == 4
			|| provinceFlag == 19) {
			mRootView.setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.rl_map_myloc).setVisibility(View.GONE);
			mRootView.findViewById(R.id.rl_map_pois).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.rl_map_route).setVisibility(View.GONE);
			mActivityInterface.getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mHandler.sendEmptyMessage(FIRST_MSG);
		}
	}
	
	/**
	 * Adapter for the map bubbles of one page. getView draws the small marker in one of the
	 * showView layouts, and getTipView draws the expanded tip. Positions are relative to the page
	 * list.
	 */
	private class MyAdapter extends MMapTipViewAdapter{
		 private int showView = 1;
		 private LayoutInflater mInflater;
		 private List<ItemInfo> mPoiList;
		 private List<String> showContents;
		 
		 class ViewHolder {
			 MyImageView img1;
			 TextView text1;
			 TextView text2;
			 ImageView btn_right;
			 View ll_rating;
			 RatingBar ratingBar;
		}
		
		public MyAdapter(Context context, List<ItemInfo> poiList,int showView,List<String> showContents) {
			mInflater = LayoutInflater.from(context);
			this.mPoiList = poiList;
			this.showView = showView;
			this.showContents = showContents;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// An empty or null list gives 0, so no bubbles are drawn.
			return mPoiList != null  &&  !mPoiList.isEmpty() ? mPoiList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public GeoPoint getPlotPoint(int position) {
			// Stored coordinates are multiplied by 10 to get GeoPoint microdegrees, the same scale
			// used in setMapZoom2.
			return new GeoPoint(mPoiList.get(position).mLatitude*10, mPoiList.get(position).mLongitude*10);
		}

		/**
		 * Completes the image refresh handshake. onRefeshListView moves freshFlag from 0 to 1 when
		 * an image arrives. Here 1 becomes 2 and true is returned, so each bubble redraws once per
		 * loaded image.
		 */
		@Override
		public boolean isRefresh(int position) {
			boolean ret = false;
			if(mPoiList.get(position).getInt("freshFlag") == 1){
				mPoiList.get(position).put("freshFlag", "2");
				ret = true;
			}
			return ret;
		}
		
		@Override
		public void recycle(View view) {
			MyImageView img = (MyImageView)view.findViewById(R.id.img1);
			if(img != null)
				img.recycle();
		}
		
		@Override
		public boolean isTipReplace(int position) {
			return true;
		}
		
		/**
		 * Position -1 returns a null view. block "0" gets the green background, and any other or
		 * missing block gets yellow. The rating is halved with integer division before rounding,
		 * so 7 shows 3 stars. The tip also sets mCurPoiIndex to its absolute index: with pages of
		 * 10 and mIndex 2, position 1 gives 21.
		 */
		@Override
		public View getTipView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if(position == -1){
				view = null;
			}else{
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.layout_tip_blue, null);
					holder.text1 = (TextView) convertView.findViewById(R.id.map_bubble_title);
					holder.text2 = (TextView) convertView.findViewById(R.id.map_bubble_price);
					holder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingBar);
					holder.btn_right =(ImageView) convertView.findViewById(R.id.btn_right);
					holder.btn_right.setOnClickListener(new MyClickListener());
					holder.ll_rating = convertView.findViewById(R.id.ll_rating);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String block = mPoiList.get(position).get("block");
				if(Tools.isNull(block)) {
					block = "1";
				}
				if(block.equalsIgnoreCase("0")) {
					convertView.setBackgroundResource(R.drawable.bg_tip_green_big);
				}else {
					convertView.setBackgroundResource(R.drawable.bg_tip_yellow_big);
				}
				ItemInfo item = mPoiList.get(position);
				if (item != null) {
					String addrs = item.getString("snippet");
					if(TextUtils.isEmpty(addrs)) {
						addrs = item.mAddress;
					}
					int rating = 0;
					if(!Tools.isNull(item.getString("rating"))) {
						try{
							rating = Integer.parseInt(item.getString("rating"));
						}catch (Exception e) {
						}
					}
					if (rating == 0) {
						holder.ll_rating.setVisibility(View.GONE);
						holder.ratingBar.setVisibility(View.GONE);
					}else {
						holder.ratingBar.setVisibility(View.VISIBLE);
						holder.ll_rating.setVisibility(View.VISIBLE);
						holder.ratingBar.setRating(Math.round(rating/2));
					}
					holder.text1.setText(item.mName);
					holder.text2.setText(Tools.formatStr(addrs, ""));
					// The view id carries the page position. MyClickListener reads it from the
					// parent of its button to find the item.
					convertView.setId(position);
					view = convertView;
					
					int num = 0;
					for (int i = 0; i < mIndex; i++) {
						if(mHtNum != null && mHtNum.size() > 0)
							num +=mHtNum.get(i);
					}
					mCurPoiIndex = position+num;
				}
			}
			return view;
		}

		
		/**
		 * The layout is chosen by showView. 1 draws a plain marker. 2 loads an image from the
		 * field named by the first showContents entry. 3 shows one or two text fields, with "name"
		 * meaning mName and "暂无" when both are empty. Other values inflate the default layout and
		 * bind no data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				switch (showView) {
				case 1:
					convertView = mInflater.inflate(R.layout.layout_tip_item0, null);
					break;
				case 2:
					convertView = mInflater.inflate(R.layout.layout_tip_item1, null);
					holder.img1 = (MyImageView)convertView.findViewById(R.id.img1);
					break;
				case 3:
					convertView = mInflater.inflate(R.layout.layout_tip_item2, null);
					holder.text1 = (TextView) convertView.findViewById(R.id.text1);
					holder.text2 = (TextView) convertView.findViewById(R.id.text2);
					break;
				default:
					convertView = mInflater.inflate(R.layout.layout_tip_item, null);
					holder.text1 = (TextView) convertView.findViewById(R.id.text1);
					holder.text2 = (TextView) convertView.findViewById(R.id.text2);
					holder.img1 = (MyImageView) convertView.findViewById(R.id.img1);
					holder.btn_right = (ImageView) convertView.findViewById(R.id.btn_right);
					holder.btn_right.setOnClickListener(new MyClickListener());
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ItemInfo poi = mPoiList.get(position);
			switch (showView) {
			case 1:
				convertView.setBackgroundResource(R.drawable.bg_point_normal);
				break;
			case 2:
				if(!TextUtils.isEmpty(poi.get(showContents.get(0)))){
					// The image request is keyed "Page"+mIndex with this position, so
					// onRefeshListView can match the result to the current page.
					mImageCache.setAddListenerDrawableCache(
							poi.get(showContents.get(0)),
							holder.img1 ,true,position,"Page"+mIndex);
				}
				break;
			case 3:
				String block = mPoiList.get(position).get("block");
				if(Tools.isNull(block)) {
					block = "1";
				}
				if(block.equalsIgnoreCase("0")) {
					convertView.setBackgroundResource(R.drawable.bg_tip_green);
				}else {
					convertView.setBackgroundResource(R.drawable.bg_tip_yellow);
				}
				if(showContents.size() == 1){
					if (showContents.get(0).equalsIgnoreCase("name")) {
						holder.text1.setText(Tools.isNull(mPoiList.get(position).mName)?"暂无":mPoiList.get(position).mName);
					} else {
						holder.text1.setText(Tools.isNull(mPoiList.get(position).get(showContents.get(0)))?"暂无":mPoiList.get(position).get(showContents.get(0)));
					}
					holder.text2.setVisibility(View.GONE);
				}else{
					String text1 = "";
					if (showContents.get(0).equalsIgnoreCase("name")) {
						text1 =  mPoiList.get(position).mName;
					} else {
						text1 =  mPoiList.get(position).get(showContents.get(0));
					}
					String text2 = "";
					if (showContents.get(1).equalsIgnoreCase("name")) {
						text2 =  mPoiList.get(position).mName;
					} else {
						text2 =  mPoiList.get(position).get(showContents.get(1));
					}
					if(Tools.isNull(text1) && Tools.isNull(text2)){
						holder.text1.setVisibility(View.VISIBLE);
						holder.text1.setText("暂无");
						holder.text2.setVisibility(View.GONE);
					}else{
						holder.text1.setVisibility(View.VISIBLE);
						holder.text2.setVisibility(View.VISIBLE);
						if(Tools.isNull(text1)){
							holder.text1.setVisibility(View.GONE);
						}else if(Tools.isNull(text2)){
							holder.text2.setVisibility(View.GONE);
						}
						holder.text1.setText(text1);
						holder.text2.setText(text2);
					}
				}
				break;
			}
			convertView.setId(position);
			return convertView;
		}
	}
	 /**
	  * Bubble button handler. It opens route view 2002 for the item whose position is the parent's
	  * id. MAP_POIS_TO_ROUTE is set first so that returning redraws the same page without
	  * rebuilding its rows.
	  */
	 private class MyClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				
				Configs.MAP_POIS_TO_ROUTE = true;
				mActivityInterface.setItemInfo(poiLists.get(((View) v.getParent()).getId()));
				mActivityInterface.initEachView(2002);
				mActivityInterface.showAboutMapPage(mFromPageFlag, MapPoisPage.this, 2002, 
						-1, null, 1, true);
			}
	}

	@Override
	public void onRefeshListView(boolean isRefesh) {
		//do nothing
	}
	
	/**
	 * Ignores images loaded for pages other than the current one. poiIndex is a position in
	 * poiLists. Only items still at freshFlag 0 move to 1 and ask the tip view to redraw.
	 */
	@Override
	public void onRefeshListView(boolean isRefesh,int poiIndex, String key) {
		if(key == null)
			return;
		if(key.equals("Page"+mIndex)){
			ItemInfo poi = poiLists.get(poiIndex);
			if(poi.getInt("freshFlag") == 0){
				poi.put("freshFlag", "1");
				mMapTipView.refreshItem(poiIndex);
			}
		}
	}
	@Override
	public void onTipClick(int arg0) {
		mapPoisToDetail();
	}

	/**
	 * Centres the map on the tapped bubble's item and records it as the selected item, without
	 * leaving the page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ItemInfo item = poiLists.get(position);
		GeoPoint ctrPt = new GeoPoint(item.mLatitude*10, item.mLongitude*10);
		mMapController.animateTo(ctrPt);
		mActivityInterface.setItemInfo(item);
	}
	 /**
	 * 当显示内容是文字时,titles索引表示需要显示内容名称的索引
	 */
	private void addPoiOverlays(List<ItemInfo> poiList,int poiIndex){

		poiLists= poiList;

		titles.clear();
		
		String showViewStr = "1";

		if (poiChannel != null) {
			showViewStr = poiChannel.get("showView");
			showConents = poiChannel.get("showContents");
		}
		if (mFromPageFlag == 5) {
			showViewStr = "1";
		}
		if(!Tools.isNull(showViewStr)) {
			showView = Integer.valueOf(showViewStr);
		}
		if (Tools.isNull(showConents)) {
			showView = 1;
		}
		switch (showView) {
		case 1:
			break;
		default:
			if (showConents.contains(",")) {
				String[] contents = showConents.split(",");
				if (contents.length > 0) {
					for (int j = 0; j < contents.length; j++) {
						titles.add(contents[j]);
					}
				}
			} else {
				titles.add(showConents);
			}
			break;
		}
		
		 mMapTipView.clear();
		 for (int i = 0; i <= mIndex; i++) {
			 if(mImageCache != null)
				 mImageCache.recycle("Page"+i);
		 }
		 mMapTipView.setAdapter(new MyAdapter(mContext, poiList,showView,titles));
		 mMapView.postInvalidate();
		 setMapZoom2(poiList,-1);
	}
	
	/**
	 * Fits the map to the bounding box of the items, scaled by 10 to microdegrees and divided by
	 * 1e6 to degrees for Tools.getLevel. The first item seeds the box through the zero check. The
	 * level from getLevel is moved -2 then +4, so 12 becomes 14, and it is capped at the maximum
	 * level.
	 */
	private void setMapZoom2(List<ItemInfo> vInfos,int poiIndex) {
		int minlat = 0, maxlat = 0, minlon = 0, maxlon = 0;
		for (int i = 0; i < vInfos.size(); i++) {
			ItemInfo item = null;
			if (vInfos != null && vInfos.size() > i)
				item = vInfos.get(i);

			if (item != null) {
				if (minlat == 0 && minlon == 0) {
					minlat = item.mLatitude * 10;
					maxlat = minlat;
					minlon = item.mLongitude *10 ;
					maxlon = minlon;
				} else {
					if (maxlat < item.mLatitude * 10) {
						maxlat = item.mLatitude * 10;
					}
					if (maxlon < item.mLongitude * 10) {
						maxlon = item.mLongitude * 10;
					}
					if (minlat > item.mLatitude * 10) {
						minlat = item.mLatitude * 10;
					}
					if (minlon > item.mLongitude * 10) {
						minlon = item.mLongitude * 10;
					}
				}
			}
		}
		if(poiIndex == -1){
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int w = dm.widthPixels;
			int h = dm.heightPixels;
			int zoom = Tools.getLevel(w, h, (double) minlat / 1000000,
					(double) minlon / 1000000, (double) maxlat / 1000000,
					(double) maxlon / 1000000) - 2;
			int[] ct = Tools.getCenter(minlat, minlon, maxlat, maxlon);
			mMapView.getController().animateTo(new GeoPoint(ct[1], ct[0]));
			zoom = zoom + 4;
			int currentZoom = mMapView.getZoomLevel();
			if (currentZoom > zoom) {
				// When the target is lower than the current level, the map steps down one level at
				// a time, for example 16 to 15 to 14, before the final zoomTo sets the exact
				// level.
				for (int k = currentZoom - 1; k > zoom - 1; k--) {
					mMapView.getController().zoomTo(k);
				}
			} else if (currentZoom < zoom) {
				for (int k = zoom + 1; k < currentZoom + 1; k++) {
					mMapView.getController().zoomTo(k);
				}
			}
			if (zoom > mMapView.getMaxZoomLevel())
				zoom = mMapView.getMaxZoomLevel();
			mMapView.getController().zoomTo(zoom);
		}
	}

}
