/*
 * Runs a bound location service that merges cell-tower fixes with GPS fixes pushed in by clients,
 * and sends them to every registered IMyLocAttention callback. Registering a callback posts
 * MSG_TIME_OUT, which starts the cell provider at a 15 s interval and a connectivity receiver;
 * removing the last callback slows the provider to 30 minutes. A client's GPS fix is converted by
 * Geo84To02 and broadcast with a placeholder address, then sent again with a street address once
 * reverse geocoding answers. While GPS fixes keep coming, cell fixes are dropped, and timers on
 * mHandler report the service unavailable when fixes stop.
 */
package com.ellaza.android.train.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.ellaza.android.location.CellLocationProvider;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.map.MapPoint;

public class CoreService extends Service implements LocationListener, SearcherListener {

	private IMyLocService.Stub attentionService;
	/**
	 * Shared GPS fix: the binder call writes raw coordinates, then MSG_GEO_CODE converts it in
	 * place and both geocoding paths attach address extras before broadcasting it.
	 */
	private Location mLoction;
	private CellLocationProvider mCellLocationProvider;
	/**
	 * Set once a GPS fix is broadcast; while true, onLocationChanged drops cell fixes. An all-zero
	 * GPS report or sendUnAvailBroadcast clears it.
	 */
	private boolean mGpsSuccess = false;
	/**
	 * True from MSG_TIME_OUT until the last callback unregisters; broadcasts from the location
	 * callbacks happen only while it holds.
	 */
	private boolean isServiceBinding = false;
	/**
	 * Latest cell fix, together with locTime, its arrival time in milliseconds; both are kept even
	 * when nothing is broadcast, so MSG_RECENT_LOC and MSG_TIME_OUT can replay a fresh fix.
	 */
	private Location myLoc;
	private long locTime;
	public static final String USER_TYPE_APLICATION = "APP_APLICATION";
	private static InverseGeocodeSearcher inverseGeocodeSearcher;
	private NetworkReceiver networkReceiver = null;
	/**
	 * Set on each start so the first report of no network is not turned into an unavailable
	 * broadcast.
	 */
	private boolean isFirstStart = true;
	/**
	 * Throttles cell broadcasts: set after one is sent, then cleared by MSG_CELL_FALIED every 60 s
	 * or by sendUnAvailBroadcast.
	 */
	private boolean isCellLocSuccess = false;
	private static double[] gcj02Buffer = {0, 0};

	@Override
	public void onCreate() {
		super.onCreate();
		attentionService = new MyLocServiceStub();
		mLoction = new Location("cell");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (attentions) {
			attentions.kill();
		}
		isServiceBinding = false;
		if (mCellLocationProvider != null) {
			mCellLocationProvider.disableLocation();
			mCellLocationProvider.clearLocationListener();
		}
		mCellLocationProvider = null;
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		myLoc = null;
		locTime = 0L;
		isCellLocSuccess = false;
		mHandler.removeMessages(MSG_CELL_FALIED);
	}

	@Override
	public void onLocationChanged(Location loc) {
		if(mGpsSuccess || loc == null){
			return ;
		}
		locTime = System.currentTimeMillis();
		this.myLoc = loc;
		// 用户离开应用，并且传递事件成功，移除定位用户
		if (isServiceBinding == false || isCellLocSuccess ) {
			return;
		}
		// Only the first fix after a reset gets through, e.g. with fixes at 0, 15, 30 and 45 s,
		// only the 0 s fix is sent before the 60 s reset.
		isCellLocSuccess = true;
		sendBroadcast(loc, true);
		//启动定位失败的消息。
		mHandler.removeMessages(MSG_GPS_FALIED);
		// 300000 ms is 5 minutes with no further broadcast fix before clients are told the service
		// is unavailable.
		mHandler.sendEmptyMessageDelayed(MSG_GPS_FALIED, 300000L);
		// 定时重置基站定位状态
		mHandler.removeMessages(MSG_CELL_FALIED);
		mHandler.sendEmptyMessageDelayed(MSG_CELL_FALIED, 60000L);
	}

	/**
	 * Gps定位输入
	 * @param loc
	 */
	public void onGpsLocChanged(Location loc) {
		//已经绑定
		if(isServiceBinding == false || loc == null){
			return;
		}
		mGpsSuccess = true;
		sendBroadcast(loc, true);
		//启动定位失败的消息。
		mHandler.removeMessages(MSG_GPS_FALIED);
		// Each GPS fix pushes the unavailable report 2 minutes further out.
		mHandler.sendEmptyMessageDelayed(MSG_GPS_FALIED, MAX_GPS_NO_FIT_TIME);
	};

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return attentionService;
	}

	// 注册远程servierAttention服务
	final RemoteCallbackList<IMyLocAttention> attentions = new RemoteCallbackList<IMyLocAttention>();

	/*************** 定位服务处理 ***********************/
	class MyLocServiceStub extends IMyLocService.Stub {

		public void registerAttention(IMyLocAttention atta, String userType)
				throws RemoteException {
			// The start-up work itself runs later on mHandler; running() only posts the message.
			synchronized (attentions) {
				attentions.register(atta);
				// 如果注册成功则进行定位服务
				running();
			}
		}

		public void unRegisterAttention(IMyLocAttention atta, String userType)
				throws RemoteException {
			synchronized (attentions) {
				// 注销成功后调用定位服务
				try {
					attentions.unregister(atta);
					// Begin and finish are paired here only to count the callbacks still
					// registered.
					int N = attentions.beginBroadcast();
					attentions.finishBroadcast();
					if (N == 0) {
						if(networkReceiver != null){
							unregisterReceiver(networkReceiver);
							networkReceiver = null;
						}
						isServiceBinding = false;
						mHandler.removeMessages(MSG_CELL_FALIED);
						// The provider stays enabled at a 30-minute interval, so myLoc keeps
						// updating, but nothing is broadcast while isServiceBinding is false.
						mCellLocationProvider.setCellMaxInterval(1800000L);
						mCellLocationProvider.setCellMinInterval(1800000L);
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void refreshItems(boolean resetControlMap, String userType,
				String theme, int speed, int grade) throws RemoteException {
		}

		@Override
		public void onGpsLocationChanged(double longtitude, double latitude, float accuracy) throws RemoteException {
			// An all-zero report means the client has lost GPS: cell fixes are accepted again and
			// nothing is broadcast.
			if(longtitude == 0 && latitude == 0 && accuracy == 0){
				mGpsSuccess = false;
			}else{
				mLoction.setLatitude(latitude);
				mLoction.setLongitude(longtitude);
				mLoction.setAccuracy(accuracy);
				// 逆地理编码
				mHandler.removeMessages(MSG_GEO_CODE);
				mHandler.sendEmptyMessage(MSG_GEO_CODE);
				
				mHandler.removeMessages(MSG_InverseGeo);
				// A copy of the WGS-84 fix, taken before MSG_GEO_CODE converts mLoction in place.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_InverseGeo, new Location(mLoction)));
			}
		}

		@Override
		public void addCellLocationProvider(boolean isAdd)
				throws RemoteException {
			if (isAdd) {
				// Replays the cached cell fix one second later, if it is under 30 s old.
				mHandler.sendEmptyMessageDelayed(MSG_RECENT_LOC, 1000);
			}
		}
	};

	
	/**
	 * 15 * 60 * 1000 = 900000 ms, the maximum age of a cached cell fix that MSG_TIME_OUT replays
	 * to new clients.
	 */
	private static final int MAX_CELL_NO_FIT_TIME = 15  * 60 * 1000;
	
	private static final int MAX_GPS_NO_FIT_TIME = 2 * 60 * 1000;
	
	private static final int MSG_CELL_FALIED = 0;
	
	private static final int MSG_GPS_FALIED = 1;
	
	private static final int MSG_GEO_CODE = 2;
	
	private static final int MSG_InverseGeo = 3;
	
	/** 与InverseGeocoding搜索后返回的获取消息 */
	private static final int MSG_InverseGeocoding = 4;

	/** 广播最近一次基站定位结果 */
	private static final int MSG_RECENT_LOC = 5;

	/**是否进入运行改线程中 */
	private static final int MSG_TIME_OUT = 6;
	
	/**
	 * Built with no Looper argument, so messages run on the thread that created the service; every
	 * timer and both geocoding steps run through it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CELL_FALIED:
				//进行基站失败。
				isCellLocSuccess = false;
				// Re-arms itself, so once started this reset repeats every 60 s until
				// unRegisterAttention or onDestroy removes it.
				mHandler.sendEmptyMessageDelayed(MSG_CELL_FALIED, 60000L);
				break;
			case MSG_GPS_FALIED:
				sendUnAvailBroadcast();
				break;
			case MSG_InverseGeo : {
				Location mLoction = (Location) msg.obj;
				if(mLoction != null){
					double [] DaulLoc = Geo84To02(mLoction.getLatitude(), mLoction.getLongitude());
					inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(CoreService.this);
					inverseGeocodeSearcher.setOnResultListener(CoreService.this);
					// Coordinates go out as integers scaled by 100000, e.g. 39.90421 becomes
					// 3990421; the answer comes back through onResult.
					inverseGeocodeSearcher.getInverseGeocding((int)(DaulLoc[0] * 100000), (int)(DaulLoc[1] * 100000));
				}
				
				break;
			}
			case MSG_GEO_CODE: {
				Bundle b = new Bundle();
				b.putString("address", "当前位置");
				b.putString("city", "");
				// Both values are copied out at once because Geo84To02 returns a shared array that
				// its next call overwrites.
				double[] TowLoc = Geo84To02(mLoction.getLatitude(),
						mLoction.getLongitude());
				mLoction.setLatitude(TowLoc[0]);
				mLoction.setLongitude(TowLoc[1]);
				mLoction.setExtras(b);
				onGpsLocChanged(mLoction);
				break;
			}
			case MSG_InverseGeocoding: {
				Object result = msg.obj;
				if (result instanceof InverseGecodeObject) {
					InverseGecodeObject inverseDetail = (InverseGecodeObject) result;
					String address = inverseDetail.getPoiAddress();
					Bundle b = new Bundle();
					if (address != null && !address.equalsIgnoreCase(" ")) {
						b.putString("address", inverseDetail.getCity() + inverseDetail.getArea()
								+ inverseDetail.getPoiAddress());
						b.putString("city", inverseDetail.getCity());
					} else {
						b.putString("address", "当前位置");
						b.putString("city", inverseDetail.getCity());
					}
					// mLoction already holds the fix converted by MSG_GEO_CODE.
					mLoction.setExtras(b);
					onGpsLocChanged(mLoction);
				}
				break;
			}
			case MSG_RECENT_LOC: {
				long curTime = System.currentTimeMillis();
				if (myLoc != null && curTime - locTime < 30000L) {
					sendBroadcast(myLoc, true);
				}
				break;
			}
			case MSG_TIME_OUT :
				// Already started: another registration neither restarts the provider nor
				// registers a second receiver.
				if (isServiceBinding == true) {
					return;
				}
				long useTime = System.currentTimeMillis();
				// A cached fix under 15 minutes old is sent at once, so a new client need not wait
				// for the next cell fix.
				if (myLoc != null && useTime - locTime < CoreService.MAX_CELL_NO_FIT_TIME) {
					sendBroadcast(myLoc, true);
				}
				//如果没有进行注册
				isServiceBinding = true;
				isFirstStart = true;
				isCellLocSuccess = false;
				mGpsSuccess = false;
				if (mCellLocationProvider == null) {
					mCellLocationProvider = new CellLocationProvider(getBaseContext());
					mCellLocationProvider.addLocationListener(CoreService.this);
					mCellLocationProvider.enableLocation();
				}
				//设置最少基站的时间间隔
				mCellLocationProvider.setCellMaxInterval(15000L);
				mCellLocationProvider.setCellMinInterval(15000L);
				
				networkReceiver = new NetworkReceiver();
				registerReceiver(networkReceiver, new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION));
				break;
			}
		}
	};
	
	private double[] Geo84To02(double latitude, double longitude) {
		// Reads the GeoPoint back in microdegrees and divides by 1e6, e.g. 39904210 gives
		// 39.90421, writing both into the static gcj02Buffer that it returns.
		GeoPoint gp02 = new GeoPoint(new MapPoint(latitude, longitude, PendingIntent.getBroadcast(this, 0, new Intent(), 0)));
		gcj02Buffer[0] = gp02.getLatitudeE6() / 1e6;
		gcj02Buffer[1] = gp02.getLongitudeE6() / 1e6;
		return gcj02Buffer;
	}
	
	private void running(){
		// Removing first collapses a burst of registrations into one pending start.
		mHandler.removeMessages(MSG_TIME_OUT);
		mHandler.sendEmptyMessage(MSG_TIME_OUT);
	}
	
	/** 广播服务更新 */
	private void sendBroadcast(Location loc, boolean isSuccess) {
		if (loc == null || isSuccess == false) {
			return;
		}
		String city = null;
		String locMess = null;
		Bundle b = loc.getExtras();
		if (b != null) {
			city = b.getString("city");
			locMess = b.getString("address");
		}
		synchronized (attentions) {
			try {
				// Held under the lock because a RemoteCallbackList allows one broadcast at a time,
				// and beginBroadcast must always be matched by finishBroadcast.
				int N = attentions.beginBroadcast();
				for (int i = 0; i < N; i++) {
					IMyLocAttention attention = attentions.getBroadcastItem(i);
					try {
						attention.onMyLocationChanged(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), city, locMess);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				attentions.finishBroadcast();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
	
	/** 广播服务不可用 */
	private void sendUnAvailBroadcast() {
		// Clearing both flags lets the next cell fix pass onLocationChanged and be broadcast
		// again.
		mGpsSuccess = false;
		isCellLocSuccess = false;
		synchronized (attentions) {
			try {
				int N = attentions.beginBroadcast();
				for (int i = 0; i < N; i++) {
					IMyLocAttention attention = attentions.getBroadcastItem(i);
					try {
						attention.onServieStateChanged(false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				attentions.finishBroadcast();
			} catch (Exception e) {
			}
		}
	}

	
	public class NetworkReceiver extends BroadcastReceiver {

		protected Context mContext;

		@Override
		public void onReceive(Context context, Intent intent) {
			this.mContext = context;
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) context
						.getSystemService(CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable() == true) {
					synchronized (attentions) {
						int N = attentions.beginBroadcast();
						for (int i = 0; i < N; i++) {
							IMyLocAttention attention = attentions
									.getBroadcastItem(i);
							try {
								attention.onNetworkChanged(true);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						attentions.finishBroadcast();
					}
				} else {
					// 再无网络时，进行清空状态的类型
					if (!isFirstStart) {
						// Losing the network counts as losing location, except on the first report
						// after each start.
						sendUnAvailBroadcast();
					}
					isFirstStart = false;
				}
			}

		}

		private ConnectivityManager connectivityManager;
		private NetworkInfo info;
	}

	@Override
	public void onResult(Object object, int info, int state) {
		// Any non-200 state sends the fix again with the placeholder address MSG_GEO_CODE gave it
		// (mLoction is already converted). A 200 with a null object is ignored.
		if (state != 200) {
			onGpsLocChanged(mLoction);
		} else if (state == 200
				&& object != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_InverseGeocoding;
			msg.obj = object;
			mHandler.sendMessage(msg);
		}
	}
}
