/*
 * Lets the user request a route from their position, or from a simulated point when
 * Configs.USE_SIM_LOC is set, to the item from mActivityInterface.getItemInfo(), by car, on foot
 * or by bus, and then draws it. Button clicks and the end of the entry animation start a request
 * through the route or bus searcher. onResult stores the RouteObject and posts to mHandler, whose
 * message 1 runs viewRouteLine to place markers and centre the map, then viewRouteNode to put a
 * bubble on the current segment. The fields index and count keep the current segment for
 * previous/next stepping, and isSearchRoute/isSearchBus decide what the back key cancels while the
 * progress dialog is up. A bus search has two steps: the transfer list (action 100) leads through
 * message 2 to a detail request for the first transfer, whose result (action 104) is drawn like a
 * car or walk route.
 */
package com.ellaza.android.map.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.maps.vector.GLAnnotIconInfo;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusSearcher;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.bus.TransferObject;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.route.RouteSearcher;
import com.ellaza.android.search.route.RouteSearcherImpl;
import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.tools.Tools;
import com.ellaza.android.train.ui.BasePage;
import com.ellaza.android.train.ui.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MapRoutePage extends BasePage implements SearcherListener, View.OnClickListener  {
	private Context mContext;
	private View mRootView;
	private MapView mMapView;
	private ActivityInterface mActivityInterface;
	private MPoisOverlay mPoisOverlay ;
	/**
	 * Receives the RouteObject from viewRouteLine through setRouteObj and is cleared before each
	 * new request.
	 */
	private MapLineOverlay mLineItemizedOverlay ;//路线覆盖物
	private MyLocOverlay mMLocOverlay;//定位覆盖物
	private OverlayBubble bubbleOverlay;//泡泡覆盖物

	private RouteSearcher mRouteSearcher ;
	private BusSearcher mBusSearcher;
	
	private RouteObject mRouteObject;//存放请求路线返回的数据对象
	
	/**
	 * Holds the last non-empty transfer list; only its first entry is used, for the detail
	 * request.
	 */
	private List<TransferObject> transferList_fast ;
	
	/**
	 * Holds the mode type of the latest car/walk request (0 from the car button, 3 from the walk
	 * button); onResult acts on a route result (action 200) only for these two values.
	 */
	private int who_request_data;//用来区分是调用汽车或步行公交触发的消息
	
	//*****************route*******************
	private ImageView btn_route_bus ;
	private ImageView  btn_route_car ;
	private ImageView  btn_route_walk ;
	private ImageView btn_home ;
	private ImageView btn_start_navi ;
	private ImageButton btn_route_previous;// 上一处
	private ImageButton btn_route_next;// 下一处
	private ImageButton btn_zoom_in;
	private ImageButton btn_zoom_out;
	private ImageButton btn_map_center;
	
	/**
	 * Set to 104 only by a bus-detail result, so message 1 zooms out one extra level; message 1
	 * resets it to -1 afterwards.
	 */
	private int mBusFlag = -1;//判断是否是公交搜索
	/**
	 * True until the first route request records the start position in mTmpLat/mTmpLng; while it
	 * is false, location updates no longer reach the map. goBack sets it back to true.
	 */
	private boolean isUpdateMyloc = true;//是否执行更新地图中心
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * built the page; searcher callbacks post here so that overlay and view work runs on that
	 * thread. Message codes: 0 picks a mode and requests, 1 draws a result, 2 requests bus detail,
	 * 3 clears before a request, 4 shows the no-route state, 5 shows only the locations and the
	 * destination, 6 moves the location marker.
	 */
	private Handler mHandler = new Handler(){//处理路线相关的消息
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://显示
				Configs.CHANGE_LOC = false;
				Location mLocation = mActivityInterface.getMyLocation();
				if(mLocation != null){
					mMLocOverlay.addMyLocOverlay(mLocation);
				}
				if(Configs.USE_SIM_LOC){
					GeoPoint simPoint = mActivityInterface.getSimPoint();
					if(simPoint != null){
						mMLocOverlay.addSimLocOverlay(simPoint);
					}
				}
				
				// The distance comes from the item's mDistance string when it has one, otherwise
				// it is computed from the simulated or real position. A missing or zero-valued
				// start breaks out of the switch without requesting anything.
				ItemInfo mItem = mActivityInterface.getItemInfo();
				double distance ;
				if(mItem != null && mItem.mDistance != null){
					distance =  Double.parseDouble(mItem.mDistance);
				}else{
					if(Configs.USE_SIM_LOC){
						if(mActivityInterface.getSimPoint() != null){
							// A simulated point whose latitude or longitude is exactly 0 is
							// treated as unset.
							if(mActivityInterface.getSimPoint().getLatitudeE6()/1000000.0 != 0 &&
									mActivityInterface.getSimPoint().getLongitudeE6()/1000000.0 != 0){
								distance = Tools.distance(mActivityInterface.getSimPoint().getLatitudeE6()/1000000.0,
										mActivityInterface.getSimPoint().getLongitudeE6()/1000000.0, mItem.mLatitude, mItem.mLongitude);
							}else{
								break;
							}
						}else{
							break;
						}
					}else{
						Location myLoc = mActivityInterface.getMyLocation();
						if(myLoc != null){
							distance = Tools.distance(myLoc.getLatitude(),myLoc.getLongitude(), mItem.mLatitude, mItem.mLongitude);
						}else{
							break;	
						}
					}
				}
				// Lets the back key on the progress dialog cancel the route search that is about
				// to start.
				isSearchRoute = true;
				// The distance is truncated before the compare: 1999.9 becomes 1999 and chooses
				// walking (type 3), while 2000.0 chooses driving (type 0). The highlighted button
				// matches the chosen mode.
				if((int) distance < 2000){
					btn_route_walk.setBackgroundResource(R.drawable.btn_route_walk_press);
					btn_route_car.setBackgroundResource(R.drawable.btn_route_car);
					btn_route_bus.setBackgroundResource(R.drawable.btn_route_bus);
					getCarOrWalkRouteFromNet(mItem, 3);
				}else{
					btn_route_car.setBackgroundResource(R.drawable.btn_route_car_press);
					btn_route_walk.setBackgroundResource(R.drawable.btn_route_walk);
					btn_route_bus.setBackgroundResource(R.drawable.btn_route_bus);
					getCarOrWalkRouteFromNet(mItem, 0);
				}
				break;
			case 1://路线分担路段的处理
				// A zoom level of -1 in the result keeps the current zoom. A bus-detail result is
				// shown one level below the level the result suggests.
				if(mRouteObject.getMZoomLevel() != -1){
					if(mBusFlag == 104){//通过Flag值得判断来确定公交
						//对地图的界面控制
						mMapView.getController().setZoom(mRouteObject.getMZoomLevel() - 1);
					}else{
						mMapView.getController().setZoom(mRouteObject.getMZoomLevel());
					}
				}
				viewRouteLine(mRouteObject);//处理路线
				viewRouteNode(mRouteObject, 0);//处理路线分段
				
				// The dialog is closed only after drawing, which also clears both cancel flags.
				stopProgressDialog();
				mBusFlag = -1;
				break;
				
			case 2://公交详细信息
				if(msg.obj != null){
					if(((List<TransferObject>) msg.obj).size() > 0){
						// Only a non-empty list is kept. The first transfer's link is sent for
						// detail together with the screen size in pixels, and that detail arrives
						// later as action 104.
						transferList_fast = (List<TransferObject>) msg.obj;//默认　最优
						
						TransferObject mTransferObject = transferList_fast.get(0);
						String link = mTransferObject.getLink();
						
						//**********获取当前手机屏幕的尺寸信息****************
						DisplayMetrics dm = new DisplayMetrics();
						((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
						int screenWidth = dm.widthPixels;
						int screenHeight = dm.heightPixels;
				        
						if(mBusSearcher != null){
							mBusSearcher.searchTransferDetail(link, "起点", "终点", screenHeight, screenWidth);
						}
					}
				}
				
				break;
			case 3:
				// Runs before every new request: it disables next and removes the old line and
				// markers, so stale segments are not shown while the new request is running.
				btn_route_next.setEnabled(false);
				mLineItemizedOverlay.clean();
				mPoisOverlay.clean();//清掉终点位置的覆盖物
				break;
				
			case 4://没有路线时的提示
				if(mContext != null){
					mLineItemizedOverlay.clean();
					mPoisOverlay.clean();
					bubbleOverlay.clean();
					
					Toast.makeText(mContext, "暂无出行路线,请选择其他出行方式", Toast.LENGTH_SHORT).show();
				}
				//显示终点位置
				ItemInfo item = mActivityInterface.getItemInfo();
				// Item coordinates are ints that are multiplied by 10 to make GeoPoint E6 values,
				// for example 3990812 becomes 39908120. Marker type 2001 is the one used for the
				// destination.
				OverlayItem overlayItem = new OverlayItem(new GeoPoint(item.mLatitude * 10, item.mLongitude * 10), "", "", 0, 2001, null);
				mPoisOverlay.addOverlayItem(overlayItem);
				break;
				
				
			case 5://刷新定位并显示目的位置
				Configs.CHANGE_LOC = false;
				//刷新地图上的定位消息
				btn_route_walk.setBackgroundResource(R.drawable.btn_route_walk);
				btn_route_car.setBackgroundResource(R.drawable.btn_route_car);
				btn_route_bus.setBackgroundResource(R.drawable.btn_route_bus);
				Location location = mActivityInterface.getMyLocation();
				if(location != null){
					mMLocOverlay.addMyLocOverlay(location);
				}
				if(Configs.USE_SIM_LOC){
					GeoPoint simPoint = mActivityInterface.getSimPoint();
					if(simPoint != null){
						mMLocOverlay.addSimLocOverlay(simPoint);
					}
				}
				
				//路线和 项目中点 显示
				btn_route_previous.setEnabled(false);//因为是从0,0开始,所以没有上一页
				btn_route_next.setEnabled(false);
				
				// Shows just the destination marker and animates the map to it, with both step
				// buttons disabled.
				ItemInfo itemInfo1 = mActivityInterface.getItemInfo();
				OverlayItem overlayItem1 = new OverlayItem(new GeoPoint(itemInfo1.mLatitude * 10, itemInfo1.mLongitude * 10), "", "", 0, 2001, null);
				mPoisOverlay.addOverlayItem(overlayItem1);
				
				mMapView.getController().animateTo(new GeoPoint(itemInfo1.mLatitude * 10, itemInfo1.mLongitude * 10));
				break;
			case 6:
				// The Location object is the one passed to onLocationChanged.
				Location locationWay = (Location) msg.obj;
				if(locationWay != null){
					mMLocOverlay.addMyLocOverlay(locationWay);
				}
				
				break;
			}

		};
	};
	//更新定位消息
	@Override
	public void onLocationChanged(Location location) {
		// Only the newest position matters: any undelivered message 6 is removed before the new
		// one is queued.
		if(isUpdateMyloc){
			mHandler.removeMessages(6);
			Message msg = new Message();
			msg.what = 6;
			msg.obj = location;
			mHandler.sendMessage(msg);
		}
	}
	
	
	//*************************************为了处理路线的一些变量********************************************************
	private CustomProgressDialog progressDialog = null;
	/**
	 * Index of the segment whose bubble is shown; viewRouteNode sets it, and it ranges from 0 to
	 * count - 2.
	 */
	private int index = 0;//路段索引
	private int count = 0;//路段line的个数
	/**
	 * Page ID from onAttachedToWindow; goBack uses it to choose the page to return to.
	 */
	private int mFlag = -1;
	/**
	 * Start position captured at the first request, in units of 1e-5 degrees (39.90812 becomes
	 * 3990812). A value of 0 means nothing has been captured, and goBack resets it to 0.
	 */
	private int mTmpLat = 0;//刚进入时记录的常量
	private int mTmpLng = 0;
	//请求汽车，公交数据时，显示加载框中提供   断网操作的开关(在拦截返回按钮时)
	private boolean isSearchRoute = false;
	/**
	 * True only while a bus search is pending; the back key then cancels mBusSearcher.
	 */
	private boolean isSearchBus = false;
	/**
	 * Builds the marker, line, location and bubble overlays, adds each to the map, registers this
	 * page as the result listener of both searchers and wires the route panel's buttons to
	 * onClick.
	 */
	public MapRoutePage(Context context, View rootView, MapView mapView,
			ActivityInterface activityInterface) {
		this.mContext = context;
		this.mRootView = rootView;
		this.mMapView = mapView;
		this.mActivityInterface = activityInterface;
		
		mMapView.getCamera().setOffCenterRatio(0f);
		
		Drawable pri = context.getResources().getDrawable(R.drawable.icon);
		// The bounds run from -height to 0, so the shared drawable sits with its bottom edge on
		// the anchor point.
		pri.setBounds(0, -pri.getIntrinsicHeight(), pri.getIntrinsicWidth(), 0);
		
		mPoisOverlay = new MPoisOverlay(pri);
		mMapView.getOverlays().add(mPoisOverlay);
		
		mLineItemizedOverlay = new MapLineOverlay(pri, context);//添加智能路线图层
		mMapView.getOverlays().add(mLineItemizedOverlay);
		
		// Obtained through getInstance rather than created here; goBack cleans it and removes it
		// from the map's overlays.
		mMLocOverlay = MyLocOverlay.getInstance(mContext, pri, mMapView);
		mMapView.getOverlays().add(mMLocOverlay);
		
		bubbleOverlay = new OverlayBubble(pri, this, mActivityInterface) ;
		mMapView.getOverlays().add(bubbleOverlay);
		// Gives the activity the same bubble overlay that this page fills.
		mActivityInterface.setBubbleOverlay(bubbleOverlay);
		
		mRouteSearcher = new RouteSearcherImpl(context);
		mRouteSearcher.setOnResultListener(this);
		
		mBusSearcher = new BusSearcherImpl(context);
		mBusSearcher.setOnResultListener(this);
		
		View routeView = mRootView.findViewById(R.id.rl_map_route);
		btn_route_bus = (ImageView)routeView.findViewById(R.id.btn_route_bus);
		btn_route_bus.setOnClickListener(this);
		btn_route_car = (ImageView)routeView.findViewById(R.id.btn_route_car);
		btn_route_car.setOnClickListener(this);
		btn_route_walk = (ImageView)routeView.findViewById(R.id.btn_route_walk);
		btn_route_walk.setOnClickListener(this);
		btn_home = (ImageView)routeView.findViewById(R.id.btn_home); 
		btn_home.setOnClickListener(this);
		btn_start_navi = (ImageView)routeView.findViewById(R.id.btn_start_navi);
		btn_start_navi.setOnClickListener(this);
		
		btn_route_previous = (ImageButton) routeView.findViewById(R.id.btn_route_previous);
		btn_route_previous.setOnClickListener(this);
		btn_route_next = (ImageButton) routeView.findViewById(R.id.btn_route_next);
		btn_route_next.setOnClickListener(this);
		
		btn_zoom_in = (ImageButton) routeView.findViewById(R.id.btn_zoom_in);
		btn_zoom_out = (ImageButton) routeView.findViewById(R.id.btn_zoom_out);
		btn_map_center = (ImageButton) routeView.findViewById(R.id.btn_map_center);
		btn_zoom_in.setOnClickListener(this);
		btn_zoom_out.setOnClickListener(this);
		btn_map_center.setOnClickListener(this);
	}
	
	/**
	 * 设置地图级别
	 * @param zoomIndex 要设置的地图级别
	 */
	private void setZoomLevel(int zoomIndex) {
		// Levels below 0 or above the map's maximum are ignored, so the zoom buttons stop at the
		// ends of the range.
		int maxZoom = mMapView.getMaxZoomLevel();
		if (zoomIndex >= 0 && zoomIndex <= maxZoom) {
			mMapView.getController().zoomTo(zoomIndex);
		}
	}
	
	/**
	 * 添加泡泡覆盖物
	 * @param itemInfo
	 * @param index
	 */
	private void addBubbleOverlays(ItemInfo 	itemInfo, int index, int imageId){
		// Only one bubble is shown at a time: the overlay is cleared, then one marker is added
		// both as a map annotation and to the bubble overlay.
		bubbleOverlay.clean();
		
		 GLAnnotIconInfo mIconInfo = new GLAnnotIconInfo();
		mIconInfo.iconId =  imageId;
		// The icon is anchored at 40% of its width and at its bottom edge; the tip is anchored at
		// the top centre.
		mIconInfo.iconPvoit = new PointF(0.4f, 1.0f);
		mIconInfo.tipPvoit = new PointF(0.5f, 0.0f);
		MMarker mCurMark1 = new MMarker(itemInfo, mIconInfo);
		GLOverlayManager.addAnnotation(mCurMark1.getAnnot());
		bubbleOverlay.addOverlay(mCurMark1);
		
		// Item coordinates use 1e-5 degrees, so ×10 gives the E6 value GeoPoint expects.
		if(itemInfo != null)
			mMapView.getController().animateTo(new com.ellaza.android.maps.GeoPoint(itemInfo.mLatitude * 10, itemInfo.mLongitude * 10));
	
	}
	
	/**
	 * 显示ProgressDialog
	 * @param str 提示信息
	 */
	private void showProgressDialog(String title, String str) {
		try {
			// A dialog that is already showing is left alone. A new one is created only when none
			// exists, because stopProgressDialog drops the old instance.
			if (progressDialog == null || (!progressDialog.isShowing())) {
				if(progressDialog == null && mContext != null){
					progressDialog = CustomProgressDialog.createDialog(mContext);
				}
				if (!Tools.isNull(str)) {
					progressDialog.setMessage(str);
				}
				// The dialog can be cancelled but not by touching outside it, so the back key is
				// the only way the key listener below stops a search.
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent evnet) {
						// Back cancels whichever search is flagged and returns false, so the
						// dialog's own cancel still closes it. Search is consumed and does
						// nothing.
						if(keyCode == KeyEvent.KEYCODE_BACK){
							if (mRouteSearcher != null && isSearchRoute) {
								mRouteSearcher.cancel();
							}
							if (mBusSearcher != null && isSearchBus) {
								mBusSearcher.cancel();
							}
							isSearchRoute = false;
							isSearchBus = false;
						}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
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
	private void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Both flags are cleared even when no dialog was showing, so a late back press cannot
		// cancel a later search by mistake.
		isSearchRoute = false;
		isSearchBus = false;
		
	}
	//路线的处理
	/**
	 * 为了显示路线信息
	 */
	public void viewRouteLine(RouteObject routeObject){
		if(routeObject != null){
			List<RouteObject.SegInfo> vSegInfos = routeObject.getSegInfos();
			if(vSegInfos != null){
				// Two segments mean only a start and an end. That case is shown as no route
				// through message 4, and no line is drawn.
				if(vSegInfos.size() == 2){//解决起终点太近的问题
					mHandler.sendEmptyMessage(4);//没有线路时的显示
					return;
				}
				mLineItemizedOverlay.setRouteObj(routeObject);//第一次将记录的路线数据传给所对应的覆盖物
				 
				List<OverlayItem> poisItem = new ArrayList<OverlayItem>();//起点和经由点的集合
				
				int size = vSegInfos.size();
				// Segment count drives the previous/next limits in updateRouteButtons.
				count = size;
				//对地图的界面范围控制
				int minLng = Integer.MAX_VALUE;
				// The bounds start at the opposite extremes. If no segment has an action point,
				// the centre becomes (MAX_VALUE + MIN_VALUE) / 2 = -1 / 2 = 0 on both axes.
				int minLat = Integer.MAX_VALUE;
				int maxLng = Integer.MIN_VALUE;
				int maxLat = Integer.MIN_VALUE;
				
				
				for (int i = 0; i < size; i++) {
					RouteObject.SegInfo segInfo = vSegInfos.get(i);//将对象取出,到不同经由点设置图片和标题
					
					if(segInfo.getActPoint() != null){//经由点
						OverlayItem overlayItem = new OverlayItem(new GeoPoint(segInfo.getActPoint().y * 10, segInfo.getActPoint().x * 10), "", "", 0, 6, null);
						poisItem.add(overlayItem);
					}
					//对地图的界面范围控制
					if(segInfo.getActPoint() == null){
						// Segments without an action point get no marker and do not widen the
						// bounds.
						continue;
					}
					int lat = segInfo.getActPoint().y * 10;
					int lng = segInfo.getActPoint().x * 10;
					minLng = Math.min(minLng, lng);
                    minLat = Math.min(minLat, lat);
                    maxLng = Math.max(maxLng, lng);
                    maxLat = Math.max(maxLat, lat);
				}
				//地图移动到路线范围的中心点
				int ctrLng = (minLng + maxLng) / 2;
	            // The map moves to the middle of the box: for longitudes 116300000 and 116400000
	            // the centre is 116350000. Values stay within the E6 range, so the sum cannot
	            // overflow an int.
	            int ctrLat = (minLat + maxLat) / 2;
				mMapView.getController().animateTo(new GeoPoint(ctrLat, ctrLng));
				mPoisOverlay.addOverlays(poisItem);
			}
		}
		
	}
	
	/**
	 * 为了显示路线分段
	 */
	
	public void viewRouteNode(RouteObject routeObject, int index){
		// Called with index 0 after each result and with index ± 1 by the step buttons. The
		// segment at index gets the bubble (icon 7), the last segment gets the end marker (type
		// 2003) and every other action point a type 6 marker.
		if(routeObject != null){
			List<RouteObject.SegInfo> vSegInfos = routeObject.getSegInfos();//用来存储每个分段经由点的list对象
			ArrayList<Point> listPoint = routeObject.getLinePath();//用来存储，整条路线的点集合
			Point point = null;
			if(listPoint != null && !listPoint.isEmpty()){
				point = listPoint.get(0);//路线的起始点
			}
			
			if(vSegInfos != null){
				List<OverlayItem> poisItem = new ArrayList<OverlayItem>();//起点和经由点的集合
				
				int size = vSegInfos.size();
				//为了处理第一次索引为0
				this.index = index;
				count = size;
				// The two-segment case returns before the buttons are updated; viewRouteLine
				// already posts message 4 for it.
				if(size == 2){//解决起终点太近的问题
					return;
				}
				// Uses the index and count just set, so the buttons match the segment being shown.
				updateRouteButtons();
				
				ItemInfo itemInfo = new ItemInfo();
				
				for (int i = 0; i < size; i++) {
					RouteObject.SegInfo segInfo = vSegInfos.get(i);//将对象取出,到不同经由点设置图片和标题
					//避免解析的路线文件详细数据不正确 而致空指针
					if(segInfo.getActPoint() != null){
						// The route start is the first point of the line path when there is one,
						// otherwise the first segment's action point. It gets the bubble at index
						// 0 and a plain marker otherwise.
						if(i == 0){
							if(index != 0){//分段以后
								OverlayItem overlayItem;
								if(point != null){
									overlayItem = new OverlayItem(new GeoPoint(point.y * 10, point.x * 10), "", "", 0, 6, null);
								}else{
									overlayItem = new OverlayItem(new GeoPoint(segInfo.getActPoint().y * 10, segInfo.getActPoint().x * 10), "", "", 0, 6, null);
								}
								poisItem.add(overlayItem);
							}
							else{//第一段时,在起点位置显示bubble
								if(point != null){
									itemInfo.mLongitude = point.x;
									itemInfo.mLatitude = point.y;
								}else{
									itemInfo.mLongitude = segInfo.getActPoint().x;
									itemInfo.mLatitude = segInfo.getActPoint().y;
								}
								itemInfo.mName = "起点位置";
								addBubbleOverlays(itemInfo, index, 7);
							}
						
						}else if(i == size -1){//终点
							OverlayItem overlayItem2 = new OverlayItem(new GeoPoint(segInfo.getActPoint().y * 10, segInfo.getActPoint().x * 10), "", "", 0, 2003, null);
							poisItem.add(overlayItem2);
						}
						else if(i == index){//设置bubble
							// The bubble shows the segment's info text at its action point;
							// because index is at most count - 2, this branch never takes the end
							// segment.
							itemInfo.mLongitude = segInfo.getActPoint().x;
							itemInfo.mLatitude = segInfo.getActPoint().y;
							itemInfo.mName = segInfo.getInfo();
							addBubbleOverlays(itemInfo, index, 7);
							
							OverlayItem overlayItem1 = new OverlayItem(new GeoPoint(segInfo.getActPoint().y * 10, segInfo.getActPoint().x * 10), "", "", 0, 6, null);
							poisItem.add(overlayItem1);
							
						}else{//---小经由点
							OverlayItem overlayItem1 = new OverlayItem(new GeoPoint(segInfo.getActPoint().y * 10, segInfo.getActPoint().x * 10), "", "", 0, 6, null);
							poisItem.add(overlayItem1);
						}
					}
				}
				mPoisOverlay.addOverlays(poisItem);
			}
		}
	}
	
	/**
	 * The step handlers pass the current index here, and viewRouteNode then stores the new one.
	 */
	public void setCurrentIndex(int tmp_index){
		this.index = tmp_index;
	}
	
	private void cleanLines(){
		//清除所有上次显示的数据
		mLineItemizedOverlay.clean();//清除线
		mPoisOverlay.clean();//清除终点位置的覆盖物
		bubbleOverlay.clean();
	}
	
	
	private void updateRouteButtons(){
		//索引等于0时,点击下一页时索引+1,所以判断是0时设置上一页无效,下一页有效 index
		if(index == 0 ){
			// Index 0 is the first segment, so only next is enabled. For count 5, index 3 enables
			// only previous, and index 1 or 2 enables both.
			btn_route_previous.setEnabled(false);
			btn_route_next.setEnabled(true);
			
		}else if(index == count - 2){//count = 2时不会从此进去
			btn_route_previous.setEnabled(true);
			btn_route_next.setEnabled(false);
			
		}else{
			btn_route_previous.setEnabled(true);
			btn_route_next.setEnabled(true);
			
		}
		// With three segments, stepping is switched off whatever the index is.
		if(count == 3 ){
			btn_route_previous.setEnabled(false);
			btn_route_next.setEnabled(false);
		}
		
	}
	//=======================================每个view中必须实现的方法=====================================
	
	
	@Override
	public void onAttachedToWindow(int pageID, int showType) {
		// Hides the location and POI panels and shows the route panel; the page ID is kept for
		// goBack.
		mFlag = pageID;
		mRootView.setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.rl_map_myloc).setVisibility(View.GONE);
		mRootView.findViewById(R.id.rl_map_pois).setVisibility(View.GONE);
		mRootView.findViewById(R.id.rl_map_route).setVisibility(View.VISIBLE);
		
		//软键盘弹出时平移窗口内容
		mActivityInterface.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		//移动地图的动画 通知此view处理其它的覆盖物
		bubbleOverlay.setRoutePage(true);
		// The first route request waits until the entry animation has finished, through message 0.
		mHandler.sendEmptyMessage(0);
	}
	
	@Override
	public int getMyViewPosition() {
		// The same ID is passed to removeEachView when the page goes back.
		return 2002;
	}

	@Override
	public void onTitleBarClick(View view) {
		goBack();
	}
	
	@Override
	public void goBack() {
		// Restores location tracking and clears the captured start, so the next visit records a
		// fresh start position.
		isUpdateMyloc = true;
		
		bubbleOverlay.setRoutePage(false);
		
		bubbleOverlay.clean();
		
		mTmpLat = 0;
		mTmpLng = 0;
		cleanLines();
		// The first matching branch wins, and the Configs.MAP_POIS_TO_ROUTE check comes before the
		// check for ID 21. If no branch matches, no page is shown, but the cleanup below still
		// runs.
		if(mFlag == 4001){//如果第二种情况  搜索一步一步进行到路线
			mActivityInterface.initEachView(4);
			mActivityInterface.showAboutMapPrevious(-1, this, 4,  MAnimation.map_in, 0, -1, false);
			
		}else if(mFlag == 5 && mActivityInterface.getPoiPosition() != -1){
			mActivityInterface.initEachView(5);
			mActivityInterface.showAboutMapPrevious(-1, this, 5,  MAnimation.map_in, 0, -1, false);
			
		}else if(mFlag == 19){
			mActivityInterface.initEachView(mFlag);
			mActivityInterface.showAboutMapPrevious(-1, this, mFlag,  MAnimation.map_in, 0, -1, false);
		}else if(Configs.MAP_POIS_TO_ROUTE){
			mActivityInterface.showAboutMapPage(mFlag, this, 2001 , -1, null, 0,true);
		}else if(mFlag == 21){
			mActivityInterface.showAboutMapPrevious(-1, this, 21,  MAnimation.map_in, 0, -1, false);
		}
		
		
		// The location overlay is a shared instance, so it is cleaned and taken off this map
		// before the page is removed.
		mMLocOverlay.clean();//释放在view中设置的定位图标
		mMapView.getOverlays().remove(mMLocOverlay);
		
		mActivityInterface.removeEachView(2002);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopProgressDialog();
	}
	
	@Override
	public void onDetachedFromWindow(int showType) {
		cleanLines();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed; only back has an effect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}else{
			return true;
		}
	}
	//===================================数据的处理===================================
	
	/**
	 * 步行或自驾的路线 //先显示出图层 然后显示数据
	 * @param itemInfo
	 * @param type
	 */
	
	public void getCarOrWalkRouteFromNet(ItemInfo itemInfo, int type){
		//获取当前位置信息
		showProgressDialog(null, mContext.getString(R.string.uploading));
		// Recorded before the request so that onResult can accept a route result of this type. The
		// dialog is shown before the start position is checked.
		who_request_data = type;
		int tmpLat = itemInfo.mLatitude;//终点位置
		int tmpLng = itemInfo.mLongitude;
		
		Location location = mActivityInterface.getMyLocation();
		if(isUpdateMyloc && location != null){
			isUpdateMyloc = false;
			mTmpLat = (int) (location.getLatitude()* 100000);//记录进入时 定位的位置
			mTmpLng = (int) (location.getLongitude() * 100000);
		}
		int startLat;
		int startLng;
		if(Configs.USE_SIM_LOC){
			if(mActivityInterface.getSimPoint() != null){
				// A simulated E6 point divided by 10 gives the same 1e-5-degree unit as the item:
				// 39908120 becomes 3990812. A zero coordinate ends the call without a request.
				if((mActivityInterface.getSimPoint().getLatitudeE6())/10 != 0 && (mActivityInterface.getSimPoint().getLongitudeE6())/10 != 0){
					startLat = mActivityInterface.getSimPoint().getLatitudeE6()/10;
					startLng = mActivityInterface.getSimPoint().getLongitudeE6()/10;
				}else{
					return;
				}
			}else{
				return;
			}
		}else{
			if(location != null){
				// The start captured on first entry is reused, so later mode switches keep the
				// same origin even if the device has moved.
				if(mTmpLat != 0 && mTmpLng != 0){
					 startLat = mTmpLat;
					 startLng = mTmpLng;
				}else{
					startLat = (int) (location.getLatitude()* 100000);//记录进入时 定位的位置
					startLng = (int) (location.getLongitude() * 100000);
				}
				
			}else{
				return;
			}
		}
	
		mRouteSearcher.searchRoute(null, "当前位置", "目标位置", startLat, startLng, tmpLat, tmpLng, type, mMapView.getMapWidth(), mMapView.getMapHeight());
	}
	/**
	 * 从网络获得公交数据
	 * @param itemInfo 项目数据对象
	 * @param type 判断是公交
	 */
	public void getBusRouteFromNet(ItemInfo itemInfo, int type){
		//获取当前位置信息
		showProgressDialog(null, mContext.getString(R.string.uploading));
		int tmpLat = itemInfo.mLatitude;
		int tmpLng = itemInfo.mLongitude;
		
		Location location = mActivityInterface.getMyLocation();
		if(isUpdateMyloc && location != null){
			isUpdateMyloc = false;
			mTmpLat = (int) (location.getLatitude()* 100000);//记录进入时 定位的位置
			mTmpLng = (int) (location.getLongitude() * 100000);
		}
		int startLat;
		int startLng;
		// The city name sent with the transfer search is the last city when a simulated point is
		// used and the current city otherwise. It stays empty when that value is null.
		String cityName = "";
		if(Configs.USE_SIM_LOC){
			if(mActivityInterface.getSimPoint() != null){
				if((mActivityInterface.getSimPoint().getLatitudeE6())/10 != 0 && (mActivityInterface.getSimPoint().getLongitudeE6())/10 != 0){
					startLat = mActivityInterface.getSimPoint().getLatitudeE6()/10;
					startLng = mActivityInterface.getSimPoint().getLongitudeE6()/10;
					if(!Tools.isNull(mActivityInterface.getLastCity())){
						cityName = mActivityInterface.getLastCity();
					}
			}else{
				return;
			}
			}else{
				return;
			}
		}else{
			if(location != null){
				if(mTmpLat != 0 && mTmpLng != 0){
					 startLat = mTmpLat;
					 startLng = mTmpLng;
				}else{
					startLat = (int) (location.getLatitude()* 100000);//记录进入时 定位的位置
					startLng = (int) (location.getLongitude() * 100000);
				}
				// Start selection follows the same rules as getCarOrWalkRouteFromNet.
				if(!Tools.isNull(mActivityInterface.getCurrentCity())){
					cityName = mActivityInterface.getCurrentCity();
				}
			}else{
				return;
			}
		}
		
		//请求公交
		mBusSearcher.searchTransfer(cityName, startLat, startLng, tmpLat, tmpLng, type);
	}
	//响应的数据处理
	@Override
	public void onResult(Object vResultObj, int vAtn, int vError) {
		// All UI work is handed to mHandler; this method only stores results and chooses the
		// message. A null result is ignored in every case.
		switch (vAtn) {
		case 200://路线
			// A route result is accepted only when the last car/walk request had type 0 or 3.
			switch (who_request_data) {
			case 0:
					if(vResultObj != null){//处理网络数据时,可能会返回null 导致空引用
						
						mRouteObject = (RouteObject)vResultObj;
						mHandler.sendEmptyMessage(1);
					}
				break;
			
			case 3:
				
				if(vResultObj != null){
					mRouteObject = (RouteObject)vResultObj;//得到返回的数据对象
					mHandler.sendEmptyMessage(1);
				}
				break;
			}
			break;
		case 104://公交详情
			if(vResultObj != null){
				// Marks the result as bus detail before message 1 reads it to set the zoom.
				mBusFlag = 104;
				mRouteObject = (RouteObject) vResultObj;
				mHandler.sendEmptyMessage(1);
			}
			break;
		case 100://公交换乘列表
			if(vResultObj != null){
				List<TransferObject> transferList = (List<TransferObject>) vResultObj;
				// An empty list clears the map (message 3), shows the destination with a notice
				// (message 4) and closes the dialog. A non-empty list continues to the detail
				// request through message 2.
				if(transferList != null && transferList.size() == 0){//列表数目为0,就会显示  没有出行路线的提示
					mHandler.sendEmptyMessage(3);
					mHandler.sendEmptyMessage(4);
					stopProgressDialog();
				}else{
					Message msg = mHandler.obtainMessage();
					msg.what= 2;
					msg.obj = transferList;
					mHandler.sendMessage(msg);
				}
			}
			break;
			
		default:
			break;
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zoom_out:
			// Each zoom button moves one level, and setZoomLevel ignores levels outside the map's
			// range.
			int zoomLevel = mMapView.getZoomLevel();
			zoomLevel += 1;
			setZoomLevel(zoomLevel);
			
			break;
		case R.id.btn_zoom_in:
			int zoomLevel2 = mMapView.getZoomLevel();
			zoomLevel2 -= 1;
			setZoomLevel(zoomLevel2);
			break;
		case R.id.btn_map_center:
			Location loc = mActivityInterface.getMyLocation();
			if(loc != null){
				// The location is truncated to 1e-5 degrees and then multiplied by 10 to make E6,
				// the same path that route start points take.
				int lat = (int) (loc.getLatitude()* 100000);
			    int lng = (int) (loc.getLongitude() * 100000);
			    GeoPoint ctrPt = new GeoPoint(lat * 10, lng * 10);
			    mMapView.getController().animateTo(ctrPt);
			}
			break;
		case R.id.btn_home:
			goBack();
			break;
			
		case R.id.btn_route_bus:
			mLineItemizedOverlay.clean();
			mPoisOverlay.clean();
			bubbleOverlay.clean();
			// Each mode button clears the overlays, sets the cancel flag, highlights its own
			// button and posts message 3 before making its request.
			isSearchBus = true;
			btn_route_walk.setBackgroundResource(R.drawable.btn_route_walk);
			btn_route_car.setBackgroundResource(R.drawable.btn_route_car);
			btn_route_bus.setBackgroundResource(R.drawable.btn_route_bus_press);
			//请求网络所需要的数据的方法
			mHandler.sendEmptyMessage(3);
			getBusRouteFromNet(mActivityInterface.getItemInfo(), 3);
			break;
		case R.id.btn_route_car:
			mLineItemizedOverlay.clean();
			mPoisOverlay.clean();
			bubbleOverlay.clean();
			isSearchRoute = true;
			btn_route_walk.setBackgroundResource(R.drawable.btn_route_walk);
			btn_route_car.setBackgroundResource(R.drawable.btn_route_car_press);
			btn_route_bus.setBackgroundResource(R.drawable.btn_route_bus);
			mHandler.sendEmptyMessage(3);
			getCarOrWalkRouteFromNet(mActivityInterface.getItemInfo(), 0);
			break;
		case R.id.btn_route_walk:
			mLineItemizedOverlay.clean();
			mPoisOverlay.clean();
			bubbleOverlay.clean();
			isSearchRoute = true;
			btn_route_walk.setBackgroundResource(R.drawable.btn_route_walk_press);
			btn_route_car.setBackgroundResource(R.drawable.btn_route_car);
			btn_route_bus.setBackgroundResource(R.drawable.btn_route_bus);
			mHandler.sendEmptyMessage(3);
			getCarOrWalkRouteFromNet(mActivityInterface.getItemInfo(), 3);
			break;
		case R.id.btn_start_navi:
			//导航
			try {
				mActivityInterface.startNavi(mActivityInterface.getItemInfo());
			} catch (Exception e) {
				e.printStackTrace();
				if(mContext != null){
					Toast.makeText(mContext, "无法启动导航", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		
		case R.id.btn_map_route_header_previous:
			// The header and panel step buttons share the same bounds: index may go down to 0 and
			// up to count - 2.
			if(index > 0){
				int tmp_index = index;
				int previous_index = tmp_index - 1;
				setCurrentIndex(tmp_index);
				viewRouteNode(mRouteObject, previous_index);
			}
			
			break;
		case R.id.btn_map_route_header_next:
			if(index < count - 2){
				int tmp_index = index;
				int next_index = tmp_index + 1;
				setCurrentIndex(tmp_index);
				viewRouteNode(mRouteObject, next_index);
				
			}
			break;
		case R.id.btn_route_previous:
			if(index > 0){
				int tmp_index = index;
				int previous_index = tmp_index - 1;
				setCurrentIndex(tmp_index);
				viewRouteNode(mRouteObject, previous_index);
			}
			
			break;
		case R.id.btn_route_next:
			if(index < count - 2){
				int tmp_index = index;
				int next_index = tmp_index + 1;
				setCurrentIndex(tmp_index);
				viewRouteNode(mRouteObject, next_index);
				
			}
			break;
		
		}
	}

	@Override
	public void onMapZoomChanged(int zoomLevel) {
		// At the maximum level btn_zoom_out is disabled, and at level 0 btn_zoom_in is disabled;
		// any other level enables both.
		if (zoomLevel == mMapView.getMaxZoomLevel())
			btn_zoom_out.setEnabled(false);
		else if(zoomLevel == 0)
			btn_zoom_in.setEnabled(false);
		else{
			btn_zoom_in.setEnabled(true);
			btn_zoom_out.setEnabled(true);
		}
	}
}
