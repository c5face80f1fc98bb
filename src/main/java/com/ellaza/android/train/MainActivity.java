package com.ellaza.android.train;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.ellaza.android.map.overlay.MapLocPage;
import com.ellaza.android.map.overlay.MapPoisPage;
import com.ellaza.android.map.overlay.MapRoutePage;
import com.ellaza.android.map.overlay.OverlayBubble;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapActivity;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.MapViewBase;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.train.common.DetailPageInfo;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchResult;
import com.ellaza.android.train.common.Searcher;
import com.ellaza.android.train.common.SoftDownloadThread;
import com.ellaza.android.train.common.VersionInfo;
import com.ellaza.android.train.net.ChannelPicCache;
import com.ellaza.android.train.provider.ChannelProviderUtil;
import com.ellaza.android.train.service.EnterService;
import com.ellaza.android.train.service.IMyLocAttention;
import com.ellaza.android.train.service.IMyLocService;
import com.ellaza.android.train.tools.CacheTools;
import com.ellaza.android.train.tools.Tools;
import com.ellaza.android.train.ui.BasePage;
import com.ellaza.android.train.ui.BrowserPage;
import com.ellaza.android.train.ui.CorrectionPage;
import com.ellaza.android.train.ui.DetailListPage;
import com.ellaza.android.train.ui.DetailPage;
import com.ellaza.android.train.ui.FavoritePage;
import com.ellaza.android.train.ui.FeedbackPage;
import com.ellaza.android.train.ui.ListPage;
import com.ellaza.android.train.ui.SharePage;
import com.ellaza.android.train.ui.StrategyPage;
import com.ellaza.android.train.ui.WeiboDetailPage;
import com.ellaza.user.api.AuthorizeManager;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 主界面Activity
 * 
 */
public class MainActivity extends MapActivity implements ActivityInterface, SensorEventListener, EnterService.ServiceConnectedListener,
        SoftDownloadThread.MyDownloadListener, ChannelPicCache.OnChannelPicChangedListener, IWXAPIEventHandler, View.OnClickListener,
        MapView.OnMapAttrsChangeListener {

    /** 当前页面 */
    private int mCurrentPageIndex = 1;

    /** 当前频道 */
    public ItemInfo currInfo;
    /** 抬头地址所对应的经纬度 */
    private Location mMyLoc = new Location("cell");
    /** 变化的地址所对应的经纬度，主要是在切换位置后的经纬度 */
    private Location changeLoc = new Location("cell");
    /** 记录当前的位置信息 */
    private String locAddress;
    /** 抬头 当前位置信息所对应的的city */
    private String mMyCity;
    /** 页面管理 */
    private Hashtable<Integer, BasePage> mHt_PageActs = new Hashtable<Integer, BasePage>();
    /** 所有View容器 */
    private Hashtable<Integer, View> mHt_PageViews = new Hashtable<Integer, View>();

    /** 所有频道下查询结果 */
    private Hashtable<String, SearchResult> mHt_ChannelContainer = new Hashtable<String, SearchResult>();
    /** 当前频道 */
    private Vector<ItemInfo> mMyChannels = new Vector<ItemInfo>();
    /** 个性化频道 */
    private Vector<ItemInfo> mMyCharacteristicChannels = new Vector<ItemInfo>();
    /** 初始化控件成功 */
    private boolean isFinishInitView = false;
    /** 当前viewAnimator */
    private ViewAnimator mViewAnimator;
    /** 是否已注册服务监听 */
    private boolean isBindService = false;
    /** 是否是外部调用 */
    private boolean isOutCallList = false;

    /** 是否是应用中心调用 */
    private boolean isOutCallAppCenter = false;

    /** 是否是我的收藏调用 */
    private boolean isOutCallFavorite = false;

    /** 是否是外部应用调用列表 */
    private boolean isOutAppCallList = false;

    /** 是否是dialog消息 */
    private boolean isOutCallDialog = false;

    /**
     * Item handed between pages through setItemInfo and getItemInfo; the activity only stores it
     * and never reads it itself.
     */
    public ItemInfo mItemInfo;

    /**
     * Root layout looked up in startMap; the map root view is inserted into it at child index 0,
     * so it sits beneath the page animator that the layout already holds.
     */
    private RelativeLayout rl_main;
    /** 当前地址 */
    private String mUrl;
    /** 筛选选中的引用数组索引 */
    private int mFilterIndex;
    /** 筛选信息 */
    private ItemInfo filterInfo;

    /**
     * Install-confirmation dialog built by showInstallConfirmDialog; a dialog that is still
     * showing is dismissed before a new one is built, so two prompts are not stacked.
     */
    private Dialog mDialog;

    /**
     * Created in initView; initEachView and dialog 21 inflate through it, so neither may run
     * before message 0 has been handled.
     */
    private LayoutInflater mInflater;

    private ItemInfo shortInfo;

    private Drawable drawable;

    /**
     * Simulated position used when Configs.USE_SIM_LOC is set. refreshService, refreshItems and
     * getNowUsePoint divide its E6 coordinates by 10 to reach the 1e5 integer scale the service
     * uses, e.g. a latitude of 31,234,560 E6 becomes 3,123,456.
     */
    private GeoPoint simPoint;
    /**
     * Last text passed to setPoiInfo, which is also forwarded to page 4 when that page exists.
     */
    private String lastPoiInfo;

    /** 推送传递过来的经纬度信息消息 */
    private Location pushLoc = null;;
    /** 推送传来的dialog标题 */
    private String pushDialogTitle = null;
    /** 推送传来的dialog信息 */
    private String pushDialogText = null;
    /** 推送传来的dialog跳转的URL地址 */
    private String pushUrl = null;
    /** 是否是推送的频道 */
    private boolean isPushChannel = false;

    /** 推送消息的类型 */
    private int dialogFlag = 0;

    /**
     * WX API client, created lazily by weiXinShare and created again in sendContents; onNewIntent
     * hands intents to it only once it exists.
     */
    private IWXAPI api;

    private String filterUrl;

    /**
     * Receives the GPS fixes requested in initGPS. A fix is forwarded to the service only while
     * Configs.isGpsLocSuccess is false; message 8 clears the flag 60 seconds after the last
     * forwarded fix, so consecutive forwards are at least a minute apart.
     */
    LocationListener gpsListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            // The flag closes the gate right after the forward and stays set until message 8
            // clears it again.
            if (!Configs.isGpsLocSuccess) {
                sendGpsService(location.getLongitude(), location.getLatitude(), location.getAccuracy());
                Configs.isGpsLocSuccess = true;
                // Dropping the pending message 8 and queueing a new one restarts the 60-second
                // wait from this fix instead of from an older schedule.
                mHandler.removeMessages(8);
                mHandler.sendEmptyMessageDelayed(8, 60000);
            }

        }
    };
    /**
     * Obtained by initGPS on every onResume; destroyGps (called from onPause, onDestroy and
     * message 15) removes gpsListener from it.
     */
    private LocationManager mLocationManager;

    /**
     * Requests GPS updates every 500 ms with no minimum distance. Any exception, for example a
     * missing provider or a refused permission, is swallowed, so resuming continues without GPS.
     */
    private void initGPS() {
        try {
            mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, gpsListener);
        } catch (Exception e) {

        }

    }

    /**
     * Can be called before initGPS or more than once: with a null manager it does nothing, and any
     * exception from removeUpdates is swallowed.
     */
    private void destroyGps() {
        try {
            if (mLocationManager != null)
                mLocationManager.removeUpdates(gpsListener);
        } catch (Exception e) {

        }
    }

    /**
     * Main-thread message hub created with the activity. Codes handled: 0 build views, 1 clear
     * location, 4 download progress, 5 download finished, 8 reopen the GPS gate, 10 hide
     * keyboards, 11 offer to install a copied APK, 12 and 14 show dialogs 30 and 24, 15 stop GPS,
     * 16 run init, 17 show page 4. Download threads, helper threads and service callbacks post
     * here, so dialog and page work runs on the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                initView();
                break;
            case 1:
                // Sent when the service reports itself unavailable. The header location is zeroed
                // and the address blanked, then page 4 and the current page receive
                // onMyPlaceChanged(null, false); page 4 is skipped in the first call when it is
                // current, so it is notified once.
                mMyLoc.setLatitude(0);
                mMyLoc.setLongitude(0);
                locAddress = "";
                if (mCurrentPageIndex != 4) {// 不在首页时
                    mHt_PageActs.get(4).onMyPlaceChanged(null, false);
                }
                mHt_PageActs.get(mCurrentPageIndex).onMyPlaceChanged(null, false);
                break;

            case 4:

                // arg1 holds the downloaded byte count, already truncated to int by
                // onDownloadProgress or onDownloadAboutFileSize.
                long thecursize = msg.arg1;
                refreshProgress(thecursize);
                break;
            case 5: {

                // obj is the Boolean posted by onDownLoadSuccess: true for the navigation plugin,
                // false for the app update. A plugin that finished in background mode gets no
                // install dialog here; an update gets dialog 25. Both are skipped while the
                // activity is finishing.
                boolean isNaviBeeDown = (Boolean) msg.obj;
                if (!isFinishing()) {
                    if (isNaviBeeDown) {

                        if (!Configs.BEE_BACKGROUND_DOWNLOAD) {
                            // 关闭进度条
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            try {
                                // Exceptions from showDialog are swallowed, so a failure to show
                                // the dialog does not propagate out of the handler.
                                showDialog(32);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // 关闭进度条
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        try {
                            showDialog(25);
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            }
            // Reopens the GPS gate and queues itself again, forming a one-minute loop that keeps
            // running alongside the listener.
            case 8:
                Configs.isGpsLocSuccess = false;
                mHandler.sendEmptyMessageDelayed(8, 60000);
                break;
            // Posted by onResume. Page 4's keyboard is hidden whenever that page exists, page 3's
            // only while page 3 is the current page.
            case 10:
                if (mHt_PageActs.get(4) != null) {
                    mHt_PageActs.get(4).hideKeyboard();
                }

                if (mHt_PageActs.get(3) != null && mCurrentPageIndex == 3) {
                    mHt_PageActs.get(3).hideKeyboard();
                }
                break;
            // 下载插件成功后弹框确认安装
            case 11:
                // obj is the cache path where startNavi copied the bundled plugin APK; index 0
                // marks this prompt as the plugin prompt, whose buttons update mFirstCancle.
                String cachePath = (String) msg.obj;
                showInstallConfirmDialog(MainActivity.this, cachePath, null, null, 0);
                break;
            case 12:
                try {
                    showDialog(30);
                } catch (Exception e) {
                }
                break;
            case 14:
                try {
                    showDialog(24);
                } catch (Exception e) {
                }
                break;
            case 15:
                destroyGps();
                break;
            // Posted by the map load listener's onInitialized, which ties the second startup stage
            // to map initialization.
            case 16:
                init();
                break;
            // Makes sure page 4 exists, attaches it with flag -1 and the current channel position,
            // then slides it in.
            case 17:
                initEachView(4);
                mHt_PageActs.get(4).onAttachedToWindow(-1, mCurChannelPosition);
                showPage(0, null, 4, 0, MAnimation.push_left_in, MAnimation.push_left_out);
                break;
            }
        }
    };

    /**
     * Inflated map layer shared by pages 2000, 2001 and 2002. It lives in rl_main next to the
     * ViewAnimator, and the map transitions switch visibility between the two.
     */
    private View mapRootView;
    private MapPoisPage mapPoisPage;

    private MapView mMapView;
    /** 地图可见 */
    private boolean mapVisiable = false;

    /**
     * Only sets the layout, statistics hooks and the running flag. Views and pages are built later
     * through message 0 from the first onResume, so nothing here may touch mViewAnimator or
     * mInflater.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        MapbarExternal.onError(this);

        MapbarExternal.updateOnlineConfig(this);

        // Configs.isRunning is cleared again in onDestroy.
        Configs.isRunning = true;
    }

    /** 是否可以退出 */
    private boolean isCanExit = false;

    /**
     * Handles a new launching intent while the activity already runs. doOutCall sets the flags,
     * then one branch acts: a push dialog shows dialog 33; an external list call tears down the
     * content pages, reattaches page 4 with flag 3, leaves the map and restarts the channel
     * search; an app-center call moves to page 7; a favorite call moves to page 5. Only non-dialog
     * intents replace getIntent and reach the WX API.
     */
    @Override
    public void onNewIntent(Intent intent) {
        doOutCall(intent);
        if (isOutCallDialog) {
            showDialog(33);
        } else {
            if (isOutCallList || isOutAppCallList) {
                // Removing these pages from both tables means the next initEachView for any of
                // them builds a fresh instance instead of reusing state from the previous call.
                removeEachView(4);
                removeEachView(21);
                removeEachView(20);
                removeEachView(5);
                removeEachView(8);
                removeEachView(19);
                removeEachView(23);
                removeEachView(11);
                removeEachView(15);
                removeEachView(9);
                removeEachView(17);

                if (mHt_PageActs.get(3) != null) {
                    mHt_PageActs.get(3).pushClearMain();
                }

                // 显示我的城市的页面
                initEachView(4);
                mHt_PageActs.get(4).onAttachedToWindow(3, mCurChannelPosition);

                // Detaches the page that was showing, unless it is page 4 itself, which was just
                // attached.
                if (mCurrentPageIndex != 4 && mHt_PageActs.containsKey(mCurrentPageIndex)) {
                    mHt_PageActs.get(mCurrentPageIndex).onDetachedFromWindow(-1);
                }

                // When a map page is up, its three page entries are dropped and the animator is
                // shown again; the map root view itself is not hidden here.
                if (mapRootView != null && mapRootView.getVisibility() == View.VISIBLE) {
                    removeEachView(2000);
                    removeEachView(2001);
                    removeEachView(2002);
                    mViewAnimator.setVisibility(View.VISIBLE);
                }

                // Restarts the POI search on page 3 for the channel that getCurChannel resolves
                // after the intent was parsed.
                if (mHt_PageActs.get(3) != null && getCurChannel() != null) {
                    mHt_PageActs.get(3).searcherChannelPois(getCurChannel());
                }

            } else if (isOutCallAppCenter) {
                // initEachView has no case for 7, so the switch happens only when page 7 is
                // already registered; isPageExits guards the lookups.
                initEachView(7);
                if (mCurrentPageIndex != 7 && isPageExits(7)) {
                    mHt_PageActs.get(mCurrentPageIndex).onDetachedFromWindow(-1);
                    mHt_PageActs.get(7).onAttachedToWindow(-1, mCurChannelPosition);
                    showPage(0, null, 7, 0, MAnimation.push_left_in, MAnimation.push_left_out);
                }
            } else if (isOutCallFavorite) {
                // Page 5 is created on demand; nothing happens when it is already the current
                // page.
                if (mCurrentPageIndex != 5) {
                    initEachView(5);
                    mHt_PageActs.get(mCurrentPageIndex).onDetachedFromWindow(-1);
                    mHt_PageActs.get(5).onAttachedToWindow(-1, mCurChannelPosition);
                    showPage(0, null, 5, 0, MAnimation.push_left_in, MAnimation.push_left_out);
                }
            }
            // Stored so that a later getIntent returns this intent rather than the one that first
            // launched the activity.
            this.setIntent(intent);

            /* ============微信分享============== */
            if (api != null) {
                api.handleIntent(intent, MainActivity.this);
            }
        }
    }

    /**
     * True for an external list launch that did not come from a push; onKeyDown applies the same
     * test before letting page 4 handle back through onKeyDownForOut.
     */
    @Override
    public boolean isOutAppCall() {
        return (isOutCallList || isOutAppCallList) && !isPushChannel;
    }

    @Override
    public void setOutAppCallList(Boolean isOutAppCallList) {
        this.isOutAppCallList = isOutAppCallList;
    }

    /**
     * Returns "showDialog" for push dialogs, "showList" for external list calls, otherwise null;
     * the dialog flag wins when both flags are set.
     */
    @Override
    public String getShowType() {
        if (isOutCallDialog) {
            return "showDialog";
        } else {
            return isOutCallList || isOutAppCallList ? "showList" : null;
        }
    }

    /**
     * Resets all six launch flags, then sets them from the intent extras. OUT_FLAG selects the
     * action. CHANNEL_LIST has two forms: with OUTAPP_CALL a Location is read from "loc" and the
     * channel from Configs.pushItemInfo; otherwise CHANNEL_ID, CHANNEL_LAT and CHANNEL_LNG are
     * read. Any exception, such as a missing extra, is swallowed, and the flags keep whatever was
     * set before it.
     */
    private void doOutCall(Intent intent) {
        isOutCallList = false;
        isOutCallAppCenter = false;
        isOutCallFavorite = false;
        isOutAppCallList = false;
        isPushChannel = false;
        isOutCallDialog = false;
        try {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    this.isOutAppCallList = bundle.getBoolean("OUTAPP_CALL", false);
                    this.isPushChannel = bundle.getBoolean("IS_PUSH_CHANEEL", false);
                    String outFlag = bundle.getString("OUT_FLAG");
                    if (outFlag != null) {
                        if ("CHANNEL_MAIN".equals(outFlag)) {
                            // Moves to page 3 unless the welcome page (1) or page 3 is current.
                            // When init calls this, the index is still 1, so the move is skipped
                            // during startup.
                            if (mCurrentPageIndex != 1 && mCurrentPageIndex != 3) {
                                mHt_PageActs.get(mCurrentPageIndex).onDetachedFromWindow(-1);
                                mHt_PageActs.get(3).onAttachedToWindow(-1, mCurChannelPosition);
                                showPage(0, null, 3, 0, MAnimation.push_left_in, MAnimation.push_left_out);
                            }
                        } else if ("CHANNEL_LIST".equals(outFlag)) {
                            if (isOutAppCallList) {
                                Location loc = (Location) bundle.get("loc");
                                ItemInfo tempInfo = Configs.pushItemInfo;
                                int channelIndex = getChannelIndex(tempInfo.mId, loc.getLatitude(), loc.getLongitude());
                                mCurChannelPosition = channelIndex;
                                // setMyLocation points both mMyLoc and changeLoc at this object,
                                // and onLocationChanged forwards it to a map page if one is
                                // showing.
                                setMyLocation(loc);
                                onLocationChanged(loc);
                                // getChannelIndex returns -1 when the pushed channel is not among
                                // mMyChannels; the pushed item then becomes the current channel
                                // through currInfo, which getCurChannel consults after an
                                // out-of-range position.
                                if (mCurChannelPosition == -1) {
                                    // Converts the pushed location to the 1e5 integer scale used
                                    // by ItemInfo, e.g. longitude 121.47 becomes 12,147,000; the
                                    // cast truncates any further decimals.
                                    tempInfo.mLongitude = (int) (loc.getLongitude() * 100000);
                                    tempInfo.mLatitude = (int) (loc.getLatitude() * 100000);
                                    setCurChannel(tempInfo);
                                }
                            } else {
                                String outChannelId = intent.getStringExtra("CHANNEL_ID");
                                double lat = intent.getDoubleExtra("CHANNEL_LAT", 0);
                                double lng = intent.getDoubleExtra("CHANNEL_LNG", 0);
                                int channelIndex = getChannelIndex(outChannelId, lat, lng);
                                if (channelIndex != -1) {
                                    // Seeds the header location from the intent only if none is
                                    // known yet, meaning either coordinate is exactly zero.
                                    if (mMyLoc.getLatitude() == 0 || mMyLoc.getLongitude() == 0) {
                                        mMyLoc.setLatitude(lat);
                                        mMyLoc.setLongitude(lng);
                                        mMyLoc.setTime(System.currentTimeMillis());
                                    }
                                    // The list flag is set only when the channel id was found;
                                    // otherwise the intent behaves like a plain launch.
                                    isOutCallList = true;
                                    setCurChannelPosition(channelIndex);
                                }
                            }
                        } else if ("CHANNEL_ADD".equals(outFlag)) {
                            isOutCallAppCenter = true;
                        } else if ("CHANNEL_FAVORITE".equals(outFlag)) {
                            isOutCallFavorite = true;
                        } else if ("CHANNEL_DIALOG".equals(outFlag)) {
                            isOutCallDialog = true;
                        } else if ("PUSH_DIALOG_WEB".equals(outFlag)) {
                            // dialogFlag 2 makes dialog 33 open pushUrl in a browser; dialogFlag
                            // 3, set below, makes it replay a CHANNEL_LIST intent built from
                            // pushLoc.
                            isOutCallDialog = true;
                            this.pushDialogTitle = bundle.getString("dialogTitle");
                            this.pushDialogText = bundle.getString("dialogText");
                            this.pushUrl = bundle.getString("dialogUrl");
                            dialogFlag = 2;
                        } else if ("PUSH_DIALOG_LIST".equals(outFlag)) {
                            isOutCallDialog = true;
                            this.pushDialogTitle = bundle.getString("dialogTitle");
                            this.pushDialogText = bundle.getString("dialogText");
                            this.pushUrl = bundle.getString("dialogUrl");
                            pushLoc = (Location) bundle.get("loc");
                            dialogFlag = 3;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Linear search of mMyChannels by id. Returns -1 when the id is null, when either coordinate
     * is exactly 0, or when no channel matches; the coordinates are only tested against zero and
     * are not compared with the channel's position.
     */
    private int getChannelIndex(String channelId, double lat, double lng) {
        if (channelId != null && lat != 0 && lng != 0) {
            if (mMyChannels != null) {
                int size = mMyChannels.size();
                for (int i = 0; i < size; i++) {
                    ItemInfo item = mMyChannels.get(i);
                    if (item.mId.equals(channelId)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Runs from message 0, 500 ms after the first onResume. Registers the welcome view as page 1
     * and builds the map; the rest of startup continues when the map reports initialization
     * through message 16.
     */
    private void initView() {
        mInflater = LayoutInflater.from(this);
        mViewAnimator = (ViewAnimator) findViewById(R.id.animator);
        mHt_PageViews.put(1, findViewById(R.id.welcome));
        // The map is built by this call before initView returns, because GetImage.start runs
        // doInBackground on the calling thread.
        GetImage getImage = new GetImage();
        getImage.start();

    }

    /**
     * Second startup stage: device id, screen size, last saved location, sensor manager and cache
     * tools, then the bundled channel list. doOutCall must come after the channel load because
     * CHANNEL_LIST lookups search mMyChannels, and page 4 is attached with flag 4 before the
     * location service is started and registered with.
     */
    private void init() {
        Configs.IMEI = getIMEI();
        initScreenSize();
        initLastSaveChannels();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mCacheTools = new CacheTools(this);
        // Replaces the initial empty vector with the channels read from the bundled
        // guidechannels.txt asset.
        mMyChannels = DataContainer.getLocalChannels(this, "guidechannels.txt");
        doOutCall(getIntent());
        initEachView(4);
        mHt_PageActs.get(4).onAttachedToWindow(4, mCurChannelPosition);

        showPage(0, null, 4, 0, MAnimation.push_left_in, MAnimation.push_left_out);
        mCurrentPageIndex = 4;

        // Starts the core service by action, restricted to this package. bindService registers the
        // callback only when getService returns a live service; onServiceConnected calls it again
        // when a connection is reported.
        startService(new Intent("com.ellaza.android.train.service.CoreService").setPackage(getPackageName()));

        bindService();
    }

    @Override
    public Vector<ItemInfo> getMyChannels() {
        return mMyChannels;
    }

    @Override
    public void initMyChannes(boolean isFirstUse) {

    }

    /**
     * Seeds mMyCity and mMyLoc from the record written by realSaveChannel, so pages have a
     * location before the service reports one. A lat or lng field that is not a number makes
     * parseDouble throw out of init.
     */
    private void initLastSaveChannels() {
        Hashtable<String, String> lastRecord = getSavedLastRecord();
        if (lastRecord != null) {
            if (!Tools.isNull(lastRecord.get("city"))) {
                mMyCity = lastRecord.get("city");
            }
            if (!Tools.isNull(lastRecord.get("lat"))) {
                mMyLoc.setLatitude(Double.parseDouble(lastRecord.get("lat")));
            }
            if (!Tools.isNull(lastRecord.get("lng"))) {
                mMyLoc.setLongitude(Double.parseDouble(lastRecord.get("lng")));
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // mapVisiable is set when onResume makes a gone map root visible; this callback runs on
        // both gaining and losing focus without reading hasFocus, hides the map again and clears
        // the flag.
        if (mapVisiable && mapRootView != null) {
            mapRootView.setVisibility(View.GONE);
            mapVisiable = false;
        }
    }

    /**
     * The first resume only marks views as initialized and posts message 0 after 500 ms. Later
     * resumes restore a gone map root, resume every registered page and hide keyboards. GPS and
     * statistics resume in both cases.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFinishInitView) {
            /** 恢复地图显示 */
            if (mapRootView != null && mapRootView.getVisibility() == View.GONE) {
                mapRootView.setVisibility(View.VISIBLE);
                mapVisiable = true;
            }

            Iterator<Integer> keys = mHt_PageActs.keySet().iterator();
            while (keys.hasNext()) {
                int key = keys.next();
                mHt_PageActs.get(key).onResume();
            }
            mHandler.sendEmptyMessage(10);
        } else {
            // Set before the delayed build, so a second resume arriving within the 500 ms takes
            // the other branch instead of posting message 0 again.
            isFinishInitView = true;
            mHandler.sendEmptyMessageDelayed(0, 500);
        }
        initGPS();
        MapbarExternal.onResume(this);
    }

    /**
     * Tear-down order: the location record is saved, GPS and the service callback are released,
     * static Configs and DataContainer state is reset, every page is destroyed (errors swallowed),
     * dialogs and progress messages are cleared, downloads are killed, and finally the process
     * exits.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must run while page 4 is still registered, because saveChannels reads the address from
        // it.
        saveChannels();
        destroyGps();
        unbindService();
        Configs.isRunning = false;
        Configs.destroy();
        DataContainer.recycle();
        Iterator<Integer> keys = mHt_PageActs.keySet().iterator();
        try {
            while (keys.hasNext()) {
                int key = keys.next();
                mHt_PageActs.get(key).onDestroy();
            }
            mHt_PageActs.get(3).onDestroy();
        } catch (Exception e) {

        }
        mHt_PageActs.clear();
        mHt_PageViews.clear();
        dismissChecking();
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
        if (downloadThread != null)
            downloadThread.kill();
        if (naviBeeDownloadThread != null)
            naviBeeDownloadThread.kill();
        AuthorizeManager.unInit();
        Configs.initFinishOver = false;
        // Ends the process after cleanup, so static state in this process does not carry over to
        // the next launch.
        System.exit(0);
    }

    /**
     * Writes the record only for a real, non-simulated location, with channels loaded and page 4
     * present, and only when page 4's address is non-empty and does not start with the "locating"
     * text, so a fix still in progress cannot replace the last good record.
     */
    private void saveChannels() {
        if (!Configs.USE_SIM_LOC && mMyChannels != null && mMyChannels.size() > 0 && mHt_PageActs.containsKey(4)) {
            locAddress = ((ListPage) mHt_PageActs.get(4)).getLocationAddress();
            if (locAddress != null && locAddress.length() > 0 && !locAddress.startsWith(getString(R.string.location_ing))) {
                SharedPreferences sp = getSharedPreferences("savedchannel", Context.MODE_PRIVATE);
                if (sp != null) {
                    realSaveChannel(sp);
                }
            }
        }
    }

    /**
     * Returns the third "|" field of SAVED_LOCATION, the address, or null when nothing is saved;
     * e.g. "123|CityA|Some Rd|31.2|121.4" yields "Some Rd".
     */
    public String getSavedLocationAddress() {
        SharedPreferences sp = getSharedPreferences("savedchannel", Context.MODE_PRIVATE);
        if (sp != null) {
            String str = sp.getString("SAVED_LOCATION", "");
            if (str.length() > 0) {
                return str.split("\\|")[2];
            }
        }
        return null;
    }

    /**
     * Splits SAVED_LOCATION into city, address, lat and lng (fields 1 to 4; field 0 is the save
     * time) and skips any field Tools.isNull rejects. Returns null when nothing is saved. A null
     * city or address was written as the text "null" by realSaveChannel, so whether it is kept
     * depends on Tools.isNull.
     */
    public Hashtable<String, String> getSavedLastRecord() {
        SharedPreferences sp = getSharedPreferences("savedchannel", Context.MODE_PRIVATE);
        Hashtable<String, String> lastRecord = new Hashtable<String, String>();
        if (sp != null) {
            String str = sp.getString("SAVED_LOCATION", "");
            if (str.length() > 0) {
                if (!Tools.isNull(str.split("\\|")[1])) {
                    lastRecord.put("city", str.split("\\|")[1]);
                }
                if (!Tools.isNull(str.split("\\|")[2])) {
                    lastRecord.put("address", str.split("\\|")[2]);
                }
                if (!Tools.isNull(str.split("\\|")[3])) {
                    lastRecord.put("lat", str.split("\\|")[3]);
                }
                if (!Tools.isNull(str.split("\\|")[4])) {
                    lastRecord.put("lng", str.split("\\|")[4]);
                }
                return lastRecord;
            }
        }
        return null;
    }

    /**
     * Clears the whole "savedchannel" preference file first, so SAVED_LOCATION is its only key
     * afterwards. Layout: save time in ms | city | address | latitude | longitude, e.g.
     * "123|CityA|Some Rd|31.2|121.4"; getSavedLastRecord and getSavedLocationAddress depend on
     * this field order.
     */
    private void realSaveChannel(SharedPreferences sp) {
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
        edit.putString("SAVED_LOCATION", System.currentTimeMillis() + "|" + mMyCity + "|" + locAddress + "|" + mMyLoc.getLatitude() + "|"
                + mMyLoc.getLongitude());
        edit.commit();

    }

    /**
     * Forward navigation. The in animation gets animationListener, which calls the new page's
     * onAnimationEnd when it finishes. With a caller page lif, the new page is attached with flag
     * and position after the switch and the caller detached; the calls in this class pass null and
     * attach the target themselves beforehand.
     */
    @Override
    public void showPage(int flag, LayoutInterface lif, int index, int position, Animation in, Animation out) {
        in.setAnimationListener(animationListener);
        setCurrentPage(lif, index, in, out, 0);
        if (lif != null) {
            mHt_PageActs.get(mCurrentPageIndex).onAttachedToWindow(flag, position);
            lif.onDetachedFromWindow(-1);
        }
    }

    /**
     * Backward navigation. The out animation carries provinceAnimationListener, with flag saved in
     * provinceFlag, so the now-current page receives onPreviousAnimationEnd(flag) once the old
     * view has left. Only the page registered at lif's own position is detached; the page being
     * returned to is not attached again.
     */
    @Override
    public void showPrevious(int flag, LayoutInterface lif, int index, Animation in, Animation out) {
        setCurrentPage(lif, index, in, out, 1);
        if (out != null) {
            provinceFlag = flag;
            out.setAnimationListener(provinceAnimationListener);
        }
        if (lif != null) {
            if (mHt_PageActs.get(lif.getMyViewPosition()) != null)
                mHt_PageActs.get(lif.getMyViewPosition()).onDetachedFromWindow(flag);
        }
    }

    /**
     * Moves between the page animator and the map layer. With type 0 the animator plays the
     * animation: with mapState true the animator is hidden at the start and the map shown at the
     * end, with false the reverse. With type 1 there is no animation: the target page gets
     * onAnimationEnd(null) and the animator is hidden. A null animation defaults to map_out.
     */
    @Override
    public void showAboutMapPage(int flag, LayoutInterface lif, int index, int position, Animation animation, final int type, final boolean mapState) {
        if (Configs.MAP_TO_MAIN) {
            provinceFlag = flag;
        }
        if (animation == null) {
            animation = MAnimation.map_out;
        }
        if (type == 0) {
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (mapState) {
                        mViewAnimator.setVisibility(View.GONE);
                    } else {
                        mViewAnimator.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mapState) {
                        mapRootView.setVisibility(View.VISIBLE);
                    } else {
                        mapRootView.setVisibility(View.GONE);
                    }
                    if (Configs.MAP_TO_MAIN) {
                        mHt_PageActs.get(mCurrentPageIndex).onPreviousAnimationEnd(animation, provinceFlag);
                    } else {
                        mHt_PageActs.get(mCurrentPageIndex).onAnimationEnd(animation);
                    }
                    // The animations come from shared MAnimation fields, so the listener is
                    // removed after one run to keep it from firing on a later, unrelated
                    // transition.
                    animation.setAnimationListener(null);
                }
            });
            mViewAnimator.startAnimation(animation);
        } else if (type == 1) {
            mHt_PageActs.get(index).onAnimationEnd(null);
            mViewAnimator.setVisibility(View.GONE);
        }

        // The index changes before the animation ends, so the end callback addresses the new page.
        mCurrentPageIndex = index;
        if (lif != null) {
            mHt_PageActs.get(mCurrentPageIndex).onAttachedToWindow(flag, position);
            lif.onDetachedFromWindow(-1);
        }
    }

    /**
     * Returns from a map page. The animation starts at once and mCurrentPageIndex changes
     * immediately; at its end type 0 hides the map and shows the animator, while any other type
     * keeps the map, hides the animator and quietly switches the animator to displayView. A null
     * animation defaults to map_in.
     */
    @Override
    public void showAboutMapPrevious(int flag, LayoutInterface lif, int index, Animation animation, final int type, final int displayView,
            boolean previousAnimation) {
        if (animation == null) {
            animation = MAnimation.map_in;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (type == 0) {
                    mapRootView.setVisibility(View.GONE);
                    mViewAnimator.setVisibility(View.VISIBLE);
                } else {
                    mapRootView.setVisibility(View.VISIBLE);
                    mViewAnimator.setVisibility(View.GONE);
                    setDisplayedView(displayView);
                }
                animation.setAnimationListener(null);
            }
        });
        mViewAnimator.startAnimation(animation);
        mCurrentPageIndex = index;
        // With previousAnimation, onPreviousAnimationEnd is called right away, before the
        // animation that was just started has finished.
        if (previousAnimation) {
            mHt_PageActs.get(mCurrentPageIndex).onPreviousAnimationEnd(animation, flag);
        }
        if (lif != null) {
            if (mHt_PageActs.get(lif.getMyViewPosition()) != null)
                mHt_PageActs.get(lif.getMyViewPosition()).onDetachedFromWindow(flag);
        }
    }

    /**
     * Core of a page switch: trims the animator's children to the current and next views, adds the
     * next view if it is missing and displays it with the given animations. Afterwards the
     * orientation sensor is registered while page 4 or 5 is shown and unregistered elsewhere, with
     * isAddedSensor preventing a second registration.
     */
    private void setCurrentPage(LayoutInterface lif, int index, Animation in, Animation out, int type) {
        // Any page switch cancels a pending "press back again to exit".
        isCanExit = false;
        DataContainer.checkMemory();
        View curView = mHt_PageViews.get(mCurrentPageIndex);
        View nextView = mHt_PageViews.get(index);

        int count = mViewAnimator.getChildCount();
        if (count > 0) {
            // Walks from the end because removing a child shifts the indexes of the children after
            // it.
            for (int i = count - 1; i >= 0; i--) {
                View child = mViewAnimator.getChildAt(i);
                if (child != null && !child.equals(curView) && !child.equals(nextView)) {
                    mViewAnimator.removeView(child);
                }
            }
        }

        int targetIndex = mViewAnimator.indexOfChild(nextView);

        // initEachView adds only page 4's view to the animator; every other page view joins it
        // here on its first display.
        if (targetIndex == -1) {
            mViewAnimator.addView(nextView);
            targetIndex = mViewAnimator.getChildCount() - 1;
        }

        if (in != null) {
            mViewAnimator.setInAnimation(in);
        }
        if (out != null) {
            mViewAnimator.setOutAnimation(out);
        }
        mViewAnimator.setDisplayedChild(targetIndex);

        // setDisplayedChild hides every child except the displayed one, so with push_none the
        // outgoing view is made visible again and stays on screen.
        if (out == MAnimation.push_none) {
            curView.setVisibility(View.VISIBLE);
        }

        if (in == MAnimation.push_none) {
            nextView.setVisibility(View.VISIBLE);
        }

        mCurrentPageIndex = index;

        // Only pages 4 and 5 receive orientation events through onSensorChanged.
        if (index == 4 || index == 5) {
            if (!isAddedSensor) {
                isAddedSensor = true;
                mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else {
            if (isAddedSensor) {
                isAddedSensor = false;
                mSensorManager.unregisterListener(this);
            }
        }
    }

    /**
     * Flag handed from showPrevious, or from showAboutMapPage when Configs.MAP_TO_MAIN is set, to
     * the page's onPreviousAnimationEnd when the animation ends; -1 until first set.
     */
    private int provinceFlag = -1;
    private boolean isAddedSensor = false;

    /**
     * Attached to in animations by showPage. For map pages 2000 to 2002 it does nothing and stays
     * attached; for other pages the current page gets onAnimationEnd and the listener detaches
     * itself, and page 3 also posts message 7 one second later.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mCurrentPageIndex != 2001 && mCurrentPageIndex != 2002
                    && mCurrentPageIndex != 2000) {
                mHt_PageActs.get(mCurrentPageIndex).onAnimationEnd(animation);
                animation.setAnimationListener(null);

                if (mCurrentPageIndex == 3) {
                    mHandler.sendEmptyMessageDelayed(7, 1000);
                }
            }
        }
    };
    /**
     * Attached to out animations by showPrevious; hands provinceFlag to the current page's
     * onPreviousAnimationEnd, then detaches itself.
     */
    Animation.AnimationListener provinceAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mHt_PageActs.get(mCurrentPageIndex).onPreviousAnimationEnd(animation, provinceFlag);
            animation.setAnimationListener(null);
        }
    };

    /**
     * Returns null when no result is stored under the channel id.
     */
    @Override
    public SearchResult getChannelPois(String channelId) {
        return mHt_ChannelContainer.get(channelId);
    }

    /**
     * 判断是否检查过是否有快捷方式，如果检查过则不再检查
     * 
     * @return boolean
     */
    private boolean checkShortCut() {
        // Returns the previous value of never_check_shortCut and stores true, so the first call
        // returns false and later calls true; the shortcut offer is made at most once while the
        // preference survives.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean never_check_shortCut = sp.getBoolean("never_check_shortCut", false);
        if (!never_check_shortCut) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("never_check_shortCut", true);
            editor.commit();
        }
        return never_check_shortCut;
    }

    /**
     * 判断快捷方式是否存在
     * 
     * @return boolean
     */

    private boolean hasShortcut() {
        // Queries the launcher favorites provider for an entry titled with the app name. Any
        // failure, including a launcher without that provider, counts as no shortcut, and the
        // cursor is closed in every path.
        boolean isInstallShortcut = false;
        Cursor c = null;
        try {
            final ContentResolver cr = getContentResolver();
            final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
            c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?", new String[] { getString(R.string.app_name).trim() }, null);
            if (c != null && c.getCount() > 0) {
                isInstallShortcut = true;
            }
        } catch (Exception ex) {
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return isInstallShortcut;
    }

    /**
     * 添加快捷方式
     */
    private void addShortCut() {
        // Broadcasts the launcher's install-shortcut action carrying a launcher intent back to
        // this activity and the app icon.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name).trim());
        // "duplicate" false asks the launcher not to add a second copy of the shortcut.
        shortcutIntent.putExtra("duplicate", false);
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setClassName(this, getClass().getName());
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(MainActivity.this, R.drawable.icon));
        sendBroadcast(shortcutIntent);
    }

    /**
     * Back handling. The key is swallowed on the welcome page or when no page is registered for
     * the current index. On page 4 during an external list call, onKeyDownForOut decides and
     * otherwise the system handles back. Elsewhere the page gets the first chance; if it declines,
     * the first press shows a toast and a second press with no page switch in between finishes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK // 后退
        ) {
            if (mHt_PageActs.get(mCurrentPageIndex) == null) {
                return true;
            }
            if (mCurrentPageIndex == 1) {
                return true;
            }

            // The same test as isOutAppCall; in this case the exit toast is skipped and back goes
            // straight to the system when page 4 declines it.
            if (mCurrentPageIndex == 4 && ((isOutCallList || isOutAppCallList) && !isPushChannel)) {
                if (mHt_PageActs.get(Integer.valueOf(mCurrentPageIndex)).onKeyDownForOut(keyCode, event)) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            } else {
                if (mHt_PageActs.get(mCurrentPageIndex).onKeyDown(keyCode, event)) {
                    return true;
                }
            }
            if (!isCanExit) {
                isCanExit = true;
                Toast.makeText(MainActivity.this, "再按一次退出应用！", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // checkShortCut runs first and marks the check as done, so hasShortcut and
                // addShortCut run at most once.
                if (!checkShortCut() && !hasShortcut()) {
                    addShortCut();
                }
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 传感器 */
    private SensorManager mSensorManager;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Orientation events, registered only while page 4 or 5 is shown, go to whichever page is
     * current.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mHt_PageActs.get(mCurrentPageIndex) != null) {
            mHt_PageActs.get(mCurrentPageIndex).onSensorChanged(event);
        }
    }

    /**
     * GPS stops on every pause and is requested again in onResume.
     */
    @Override
    public void onPause() {
        MapbarExternal.onPause(this);
        destroyGps();
        {
            Iterator<Integer> keys = mHt_PageActs.keySet().iterator();
            while (keys.hasNext()) {
                int key = keys.next();
                mHt_PageActs.get(key).onPause();
            }
        }
        super.onPause();
    }

    @Override
    public Location getMyLocation() {
        return mMyLoc;
    }

    /**
     * Both fields then refer to the same object, so later setLatitude calls on mMyLoc, as in
     * onMyLocationChanged, also change changeLoc and the object the caller passed in.
     */
    public void setMyLocation(Location loc) {
        mMyLoc = loc;
        changeLoc = loc;
    }

    private boolean mIdAdd = false;

    /**
     * Asks the service to refresh items for ids at a position on the 1e5 integer scale. The
     * position sent comes from simPoint (E6 divided by 10) in simulation mode, or from mMyLoc
     * times 100000 otherwise, e.g. latitude 31.23456 gives 3,123,456. RemoteException is only
     * logged.
     */
    private void refreshService(boolean isResetData, String ids, int lng, int lat) {
        IMyLocService mService = getService();
        if (mService != null) {
            try {
                if (Configs.USE_SIM_LOC) {
                    // Point serves only as a pair here: x holds latitude and y longitude, both on
                    // the 1e5 scale.
                    Point myPt = new Point(simPoint.getLatitudeE6()/10,simPoint.getLongitudeE6()/10);
                    if(myPt != null && myPt.x != 0 && myPt.y != 0)
                    mService.refreshItems(isResetData, "APP_APLICATION", ids, myPt.x, myPt.y);
                } else {
                    int mLat = (int) (mMyLoc.getLatitude() * 100000);
                    int mLng = (int) (mMyLoc.getLongitude() * 100000);
                    mService.refreshItems(isResetData, "APP_APLICATION", ids, mLat, mLng);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes a GPS fix to the service; nothing happens when the service is not available, and
     * remote failures are only logged.
     */
    private void sendGpsService(double lat, double lng, float accuracy) {
        IMyLocService mService = getService();
        if (mService != null) {
            try {
                mService.onGpsLocationChanged(lat, lng, accuracy);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers attention with the service under the "APP_APLICATION" key. isBindService is set
     * before the remote call, so unbindService will try to unregister even if registration threw.
     */
    private void bindService() {
        IMyLocService mService = getService();
        if (mService != null) {
            try {
                isBindService = true;
                mService.registerAttention(attention, "APP_APLICATION");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks the service up with the activity context and a null listener, unlike getService, and
     * unregisters only if a registration was attempted.
     */
    private void unbindService() {
        if (isBindService) {
            IMyLocService mService = EnterService.getServie(this, null, null);
            if (mService != null) {
                try {
                    mService.unRegisterAttention(attention, "APP_APLICATION");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes this activity as the connection listener, whose onServiceConnected calls bindService
     * again on success.
     */
    private IMyLocService getService() {
        return EnterService.getServie(getApplicationContext(), "", this);
    }

    /**
     * Callback object the service invokes; as a Binder stub its methods may run on a binder
     * thread. onServieStateChanged goes through message 1 on the main thread, while
     * onMyLocationChanged updates fields and pages directly on the thread that delivers it.
     */
    IMyLocAttention.Stub attention = new IMyLocAttention.Stub() {

        @Override
        public void onStartRefreshed(String ids) throws RemoteException {

        }

        @Override
        public void onServieStateChanged(boolean avail) throws RemoteException {
            // Only loss of the service is acted on, and in simulation mode the current location is
            // kept.
            if (!avail) {
                if (!Configs.USE_SIM_LOC) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }
            }
        }

        @Override
        public void onNetworkChanged(boolean network) throws RemoteException {
        }

        @Override
        public void onMyLocationChanged(double lat, double lng, float accuracy, String city, String addr) throws RemoteException {
            // Updates mMyLoc in place and points changeLoc at it, so an object installed earlier
            // through setMyLocation is overwritten as well. Pages hear of the new address only
            // outside simulation mode; map pages get the location through onLocationChanged in
            // both modes.
            mMyLoc.setLatitude(lat);
            mMyLoc.setLongitude(lng);
            mMyLoc.setAccuracy(accuracy);
            mMyLoc.setTime(System.currentTimeMillis());

            changeLoc = mMyLoc;
            mMyCity = city;
            locAddress = addr;

            if(!Configs.USE_SIM_LOC){
            	// The current page is notified first, then page 4 when it is a different page, so
            	// page 4 hears once either way.
            	mHt_PageActs.get(mCurrentPageIndex).onMyPlaceChanged(addr, true);
            	if (mCurrentPageIndex != 4 && mHt_PageActs.get(4) != null) {// 不在首页时
            		mHt_PageActs.get(4).onMyPlaceChanged(addr, true);
            	}
            }
            onLocationChanged(mMyLoc);
        }

        @Override
        public void onDataNullState(boolean avail) throws RemoteException {

        }

        @Override
        public void onChannelDeleted(int channelIndex, String channelId) throws RemoteException {

        }

        @Override
        public void onChannelUpdated(int channelIndex, String channelId, int itemNum, String name, String iconUrl, double lat, double lng)
                throws RemoteException {

        }

        @Override
        public void onChannelAdded(int channelIndex, String channelId, int itemNum, String name, String iconUrl) throws RemoteException {

        }

        @Override
        public void onChannelUpdateImage(int channelIndex, String channelId, int itemNum, String name, String imageUrl, double lat, double lng)
                throws RemoteException {

        }

        @Override
        public void InfoAttention(String key, int cnt, String data) throws RemoteException {
        }
    };

    /**
     * Called through the listener passed in getService; a successful connection registers the
     * attention callback again.
     */
    @Override
    public void onServiceConnected(boolean con) {
        if (con) {
            bindService();
        }
    }

    /**
     * Forwards a location only to a map page (2000, 2001 or 2002) that is both current and
     * registered; other pages learn about location changes through onMyPlaceChanged.
     */
    private void onLocationChanged(Location loc) {
        if (loc != null) {
            if (mCurrentPageIndex == 2000 && mHt_PageActs.containsKey(2000)) {
                mHt_PageActs.get(2000).onLocationChanged(loc);
            }
            if (mCurrentPageIndex == 2001 && mHt_PageActs.containsKey(2001)) {
                mHt_PageActs.get(2001).onLocationChanged(loc);
            }
            if (mCurrentPageIndex == 2002 && mHt_PageActs.containsKey(2002)) {
                mHt_PageActs.get(2002).onLocationChanged(loc);
            }
        }
    }

    /**
     * Reloads channels from the provider. When the provider returns null, the bundled list is
     * written to it with mSort equal to each channel's position and read back, so mMyChannels
     * holds the provider's stored form. An empty but non-null result is kept as it is and not
     * seeded.
     */
    @Override
    public void refresh(boolean isResetServiceData) {
        mMyChannels = ChannelProviderUtil.getChannelInfos(this, 0);
        if (mMyChannels == null) {
            mMyChannels = DataContainer.getLocalChannels(this, "guidechannels.txt");
            if (mMyChannels != null) {
                int size = mMyChannels.size();
                for (int i = 0; i < size; i++) {
                    ItemInfo item = mMyChannels.get(i);
                    item.mSort = i;
                    ChannelProviderUtil.insertChannelInfo(this, 0, item);
                }
                mMyChannels = ChannelProviderUtil.getChannelInfos(this, 0);
            }
        }
    }
    
    /**
     * Requires simPoint to be set through setSimPoint before it is called in simulation mode;
     * refreshService then reads the position it sends from simPoint or mMyLoc itself.
     */
    @Override
    public void refreshItems(boolean isResetData, String ids) {
        if (Configs.USE_SIM_LOC) {
            Point myPt = new Point(simPoint.getLatitudeE6() / 10, simPoint.getLongitudeE6() / 10);
            refreshService(isResetData, ids, myPt.x, myPt.y);
        } else {
            refreshService(isResetData, ids, 0, 0);
        }
    }

    @Override
    public void refreshItem(ItemInfo item) {
    }

    /**
     * Selected POI index shared between pages through setPoiPosition and getPoiPosition; -1 means
     * none is selected.
     */
    private int mPoiPositioin = -1;
    private Vector<ItemInfo> mPoiTmpDatas;

    @Override
    public void onLocationChangedFromOverlay(Location location) {
    }

    @Override
    public void setPoiPosition(int position) {
        mPoiPositioin = position;
    }

    @Override
    public void setPoiTmpDatas(Vector<ItemInfo> infos) {
        mPoiTmpDatas = infos;
    }

    @Override
    public int getPoiPosition() {
        return mPoiPositioin;
    }

    @Override
    public Vector<ItemInfo> getPoiTmpDatas() {
        return mPoiTmpDatas;
    }

    /**
     * Starts the shell chmod command without waiting for it to finish, so the caller continues
     * while the mode change may still be pending; only IOException from starting it is caught and
     * logged.
     */
    @Override
    public void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Escapes what would end or split a value of the web navigation's parameters. */
    private static String navParam(String value) {
        // "%" is replaced first so the "%" introduced by the later replacements is not encoded
        // again; e.g. "A&B 5%" becomes "A%26B%205%25". null passes through, and
        // StringBuffer.append then writes it as "null".
        return value == null ? null : value.replace("%", "%25").replace("&", "%26").replace("#", "%23").replace(" ", "%20");
    }

    /**
     * 把对应文件定向到对应的目录下面 retrieveApkFromAssets
     * 
     * @param context
     * @param assetName
     * @param path
     * @return
     */
    @Override
    public boolean retrieveApkFromAssets(Context context, String assetName, String path) {
        // Copies the asset to path in 1 KB chunks and returns true only when the whole copy
        // completed; any IOException is logged and false returned.
        boolean bRet = false;
        try {
            InputStream is = context.getAssets().open(assetName);
            File file = new File(path);
            // createNewFile does nothing when the file already exists; FileOutputStream then
            // truncates it, so an earlier copy is overwritten.
            file.createNewFile();
            @SuppressWarnings("resource")
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            bRet = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * 显示安装确认对话框
     * 
     * @param context
     */
    @Override
    public void showInstallConfirmDialog(Context context, final String cachePath, final View view, final RelativeLayout.LayoutParams viewRl,
            final int index) {
        // Non-cancelable prompt to install the APK at cachePath. OK hides view and sets a 10 px
        // bottom margin on viewRl when they are given, sets the file's mode to 644 and opens the
        // package installer on a file URI; with index 0 it also clears mFirstCancle. Cancel with
        // index 0 sets mFirstCancle unless Tools.checkFirstUse("Navi", ..., true) returns true.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
        tDialog.setTitle(getString(R.string.install_apk_title));
        tDialog.setMessage(getString(R.string.install_apk_message));
        tDialog.setCancelable(false);
        tDialog.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (index == 0) {
                    mFirstCancle = false;
                }
                if (view != null)
                    view.setVisibility(View.GONE);
                if (viewRl != null)
                    viewRl.bottomMargin = 10;
                // Mode 644 makes the file readable by other apps, which the package installer
                // needs because the file sits in this app's cache directory.
                chmod("644", cachePath);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + cachePath), "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Tools.checkFirstUse("Navi", MainActivity.this, true) && index == 0) {
                } else {
                    if (index == 0) {
                        mFirstCancle = true;
                    }
                }
            }
        });

        mDialog = tDialog.show();
    }

    /** 第一次弹框 */
    private boolean mFirstCancle = false;

    /**
     * 启动导航
     */
    @Override
    public void startNavi(ItemInfo item) {
        // Item coordinates are stored multiplied by 100000, e.g. mLongitude 12,147,000 gives
        // 121.47. With Configs.isOpenNaviBee the plugin path is taken: launch the plugin if
        // installed and no forced reinstall is due, otherwise get its APK from the download cache,
        // a new download or the bundled asset. Without that flag, a chain of fallbacks runs: the
        // map app, the plugin, the navigation app, then a web navigation page.
        if (item != null) {
            double longitude = item.mLongitude / 100000D;
            double latitude = item.mLatitude / 100000D;

            if (Configs.isOpenNaviBee) {
                // 如果手机已经安装了导航插件，首先启动它。
                if (Tools.checkApkExist(this, Configs.MAPNAVI_PACKAGE_NAME)) {
                    // A forced reinstall is offered on first use of "Navi" or after the previous
                    // install prompt was cancelled; mFirstCancle is cleared here, so one cancel
                    // forces a single retry.
                    if (Configs.isForceInstallNaviBee && (Tools.checkFirstUse("Navi", this, true) || mFirstCancle)) {
                        mFirstCancle = false;
                        File cacheDir = this.getCacheDir();
                        final String cachePath = cacheDir.getAbsolutePath() + "/temp.apk";
                        if (Configs.DOWN_NAVI_BEE) {
                            // A plugin APK already in the cache goes straight to install dialog
                            // 32; otherwise a background download in progress gets only a toast,
                            // and dialog 30 asks to start one.
                            if (mCacheTools.checkLocBeeApk()) {
                                try {
                                    showDialog(32);
                                } catch (Exception e) {
                                }
                            } else {
                                if (Configs.BEE_BACKGROUND_DOWNLOAD) {
                                    Toast.makeText(MainActivity.this, "插件正在下载中...", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The helper thread only posts message 12, so dialog 30 is
                                    // shown by the handler on the main thread; removing pending
                                    // 12s first avoids queueing it twice.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            mHandler.removeMessages(12);
                                            mHandler.sendEmptyMessage(12);
                                        }
                                    }).start();
                                }
                            }
                        } else {
                            // Copies the bundled APK synchronously on this thread, then posts
                            // message 11 with its path so the install prompt is shown by the
                            // handler.
                            retrieveApkFromAssets(MainActivity.this, "Mapbar_Navi_Bee_V1.6_suixing.apk", cachePath);
                            new Thread(new Runnable() {
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 11;
                                    msg.obj = cachePath;
                                    mHandler.sendMessage(msg);
                                }
                            }).start();
                        }
                    } else {
                        String uri = "navigation://bee/" + item.mName + ";" + (int)(100000.0 * longitude) + "," + (int)(100000.0 * latitude);
                        Intent intent = new Intent();
                        intent.setAction("mapbar.intent.action.navibee");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("loc", mMyLoc);
                        intent.setData(Uri.parse(uri));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Plugin not installed: the same choice between cache, download and bundled
                    // asset as in the forced-reinstall case, without the first-use condition.
                    File cacheDir = this.getCacheDir();
                    final String cachePath = cacheDir.getAbsolutePath() + "/temp.apk";
                    if (Configs.DOWN_NAVI_BEE) {
                        // 判断缓存目录是否存在这个插件
                        if (mCacheTools.checkLocBeeApk()) {
                            try {
                                showDialog(32);
                            } catch (Exception e) {
                            }
                        } else {
                            if (Configs.BEE_BACKGROUND_DOWNLOAD) {
                                Toast.makeText(MainActivity.this, "插件正在下载中...", Toast.LENGTH_SHORT).show();
                            } else {
                                new Thread(new Runnable() {
                                    public void run() {
                                        mHandler.removeMessages(12);
                                        mHandler.sendEmptyMessage(12);
                                    }
                                }).start();
                            }
                        }
                    } else {
                        retrieveApkFromAssets(MainActivity.this, "Mapbar_Navi_Bee_V1.6_suixing.apk", cachePath);
                        new Thread(new Runnable() {
                            public void run() {
                                Message msg = new Message();
                                msg.what = 11;
                                msg.obj = cachePath;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    }

                }
            }

            else {
                // Each fallback returns after a successful start; a start that throws falls
                // through to the next option.
                if (Tools.checkApkExist(this, Configs.MAP_PACKAGE_NAME)) {
                    // Labels the route with the current address locAddress and decimal
                    // coordinates, e.g. "nav:Some Rd,121.47,31.23".
                    String uri = "nav:" + locAddress + "," + longitude + "," + latitude;
                    try {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(uri));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (Tools.checkApkExist(this, Configs.MAPNAVI_PACKAGE_NAME)) {
                    String uri = "navigation://bee/" + item.mName + ";" + (int) (100000.0 * longitude) + "," + (int) (100000.0 * latitude);
                    Intent intent = new Intent();
                    intent.setAction("mapbar.intent.action.navibee");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("loc", mMyLoc);
                    intent.setData(Uri.parse(uri));
                    try {
                        Toast.makeText(MainActivity.this, getString(R.string.text_start_navi_bee), Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (Tools.checkApkExist(this, Configs.NAVIGATION_PACKAGE_NAME)) {
                    String uri = "nav:" + item.mName + "," + longitude + "," + latitude;
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(uri));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Tries the disclaimer screen first and the navigation screen directly if
                    // starting the disclaimer fails; a second failure is ignored.
                    intent.setComponent(new ComponentName(Configs.NAVIGATION_PACKAGE_NAME, "com.ellaza.android.navigation.DisclaimerActivity"));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        try {
                            intent.setComponent(new ComponentName(Configs.NAVIGATION_PACKAGE_NAME, "com.ellaza.android.navigation.NaviActivity"));
                            startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    // Web fallback. The start label is page 4's address, replaced by the "current
                    // position" text while it still contains the "locating" text; page 4 must be a
                    // ListPage with a non-null address. Start coordinates come from
                    // getNowUsePoint.
                    double endLon = longitude;
                    double endLat = latitude;
                    StringBuffer urlSb = new StringBuffer();
                    String startName = ((ListPage) mHt_PageActs.get(4)).getLocationAddress();

                    if (startName.contains(getString(R.string.location_ing))) {
                        startName = this.getResources().getString(R.string.text_current_position);
                    }
                    double[] loc = getNowUsePoint();
                    double startLat = loc[0];
                    double startLon = loc[1];
                    urlSb.append("http://m.maps-site.example/#wf=nav&nt=0");
                    // Names pass through navParam so "&", "#", "%" and spaces cannot end or split
                    // a fragment value; ol and dl are lon,lat pairs.
                    urlSb.append("&on=").append(navParam(startName)).append("&dn=").append(navParam(item.mName));
                    urlSb.append("&ol=").append(startLon).append(",").append(startLat).append("&dl=").append(endLon).append(",").append(endLat);

                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(urlSb.toString());
                        intent.setData(content_url);
                        urlSb.delete(0, urlSb.length());
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Resolution order: the channel at mCurChannelPosition when it is in range, then currInfo from
     * setCurChannel, then the first channel, else null. With position -1 and no currInfo the first
     * channel is returned.
     */
    @Override
    public ItemInfo getCurChannel() {
        if (mMyChannels != null && mCurChannelPosition >= 0 && mCurChannelPosition < mMyChannels.size()) {
            return mMyChannels.get(mCurChannelPosition);
        }
        if (currInfo != null) {
            return currInfo;
        }
        return (mMyChannels == null || mMyChannels.isEmpty()) ? null : mMyChannels.get(0);
    }

    @Override
    public int getCurChannelPosition() {
        return mCurChannelPosition;
    }

    @Override
    public void setCurChannelPosition(int position) {
        mCurChannelPosition = position;
    }

    /**
     * -1 means no channel is selected by index; doOutCall and setCurChannelPosition set it.
     */
    private int mCurChannelPosition = -1;

    @Override
    public void setCurChannel(ItemInfo itemInfo) {
        currInfo = itemInfo;
    }

    @Override
    public String getCurrentCity() {
        return mMyCity;
    }

    @Override
    public void setURL(String url) {
        mUrl = url;
    }

    @Override
    public String getURL() {
        return mUrl;
    }

    /**
     * Stores the default display's size in pixels, for the orientation at the time init runs, into
     * the static Configs fields.
     */
    private void initScreenSize() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Configs.screenWidth = display.getWidth();
        Configs.screenHeight = display.getHeight();
    }

    @Override
    public void setChannelFilterInfo(ItemInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    @Override
    public ItemInfo getChannelFilterInfo() {
        return filterInfo;
    }

    @Override
    public void setFilterUrl(String filterUrl) {
        this.filterUrl = filterUrl;
    }

    @Override
    public String getFilterUrl() {
        return this.filterUrl;
    }

    /**
     * Channel to add and whether it was added, passed between pages through setNeedAddChannel;
     * channelAdded starts as true.
     */
    private ItemInfo needAddChannel = null;
    private boolean channelAdded = true;

    @Override
    public void setNeedAddChannel(ItemInfo mItemInfo, boolean add) {
        needAddChannel = mItemInfo;
        channelAdded = add;
    }

    @Override
    public ItemInfo getNeedAddChannel() {
        return needAddChannel;
    }

    @Override
    public boolean getChannelAdded() {
        return channelAdded;
    }

    private String nearbyKeyword;

    @Override
    public String getNearbyKeyWord() {
        return nearbyKeyword;
    }

    @Override
    public void setNearbyKeyWord(String keyword) {
        nearbyKeyword = keyword;
    }

    @Override
    public void setItemInfo(ItemInfo mItemInfo) {
        this.mItemInfo = mItemInfo;
    }

    @Override
    public ItemInfo getItemInfo() {
        return mItemInfo;
    }

    // ------------------------------版本更新--------------------------------------

    private VersionInfo versionInfo = null;

    @Override
    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    @Override
    public void setVersionInfo(VersionInfo info) {
        versionInfo = info;
    }

    /** 版本更新的界面 */
    private ProgressDialog versionDialog;
    /** 文件大小 */
    private long apkSize = 0L;
    /** 新版本信息 */
    private VersionInfo info;
    /** 新版本下载进度界面 */
    private View downLoadingView;
    /** 插件下载进度界面 */
    private View beeDownLoadingView;
    /**
     * Shared by dialogs 28, 31 and 33, holding whichever was built last; message 5 dismisses it if
     * it is still showing when a download finishes.
     */
    private AlertDialog alertDialog = null;
    /** 安装包保存目录 */
    private File savePath = null;
    /**
     * Created in init; startNavi and the download dialogs use it, so they cannot run before init.
     */
    private CacheTools mCacheTools = null;

    /** 下载对象 */
    private SoftDownloadThread downloadThread = null;

    /** 插件更新对象 */
    private SoftDownloadThread naviBeeDownloadThread = null;

    /**
     * Builds dialogs by id: 20 checking, 21 update found, 22 up to date, 23 network error, 24
     * download error, 25 and 27 install the update, 28 update progress, 30 ask to download the
     * plugin, 31 plugin progress, 32 install the plugin, 33 push notice. The activity caches each
     * dialog by id, so the download code calls removeDialog to force a rebuild with new content.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog created = null;

        // The base method is called only before initialization finishes, and its result is
        // discarded in favour of the switch result.
        if(!Configs.initFinishOver && this != null){
            super.onCreateDialog(id);
        }
        switch (id) {
        case 20:
            versionDialog = new ProgressDialog(this);
            versionDialog.setMessage(getString(R.string.soft_checking));
            versionDialog.setIndeterminate(true);
            versionDialog.setCancelable(true);
            versionDialog.setCanceledOnTouchOutside(true);
            // Back dismisses the checking dialog; returning false leaves the key to the dialog's
            // default handling as well.
            versionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int key, KeyEvent event) {
                    if (key == KeyEvent.KEYCODE_BACK) {
                        versionDialog.dismiss();
                        versionDialog.cancel();
                    }
                    return false;
                }
            });
            created = versionDialog;
            break;

        case 21:
            info = getVersionInfo();
            // Incomplete version info produces only a toast; created stays null, so showDialog
            // shows nothing.
            if (info == null || Tools.isNull(info.getVersionInfo()) || Tools.isNull(info.getApkUrl()) || Tools.isNull(info.getApkName())) {
                Toast.makeText(this, "检查更新失败，请稍后再试。", Toast.LENGTH_SHORT).show();
            } else {
                View view = mInflater.inflate(R.layout.layout_updateinfo, null);
                TextView versionInfo = (TextView) view.findViewById(R.id.versioninfo);
                versionInfo.setText(info.getVersionInfo());

                created = new AlertDialog.Builder(this).setMessage("发现版本:" + info.getVersionName()).setCancelable(true).setView(view)
                        .setPositiveButton(getString(R.string.download), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                savePath = mCacheTools.getApkSavePath();
                                // Free space is checked only when the save path is outside
                                // internal /data/data storage; internal storage is used without
                                // the check.
                                if (!savePath.getAbsolutePath().startsWith("/data/data")&& !Tools.checkFreeSpace(10)) {
                                        Toast.makeText(MainActivity.this, R.string.text_sdcard_free_error, Toast.LENGTH_SHORT).show();
                                } else {
                                    String apkName = info.getApkName();
                                    // 如果当前有插件在下载中，那么首先关闭插件的下载
                                    if (naviBeeDownloadThread != null) {
                                        // An update download stops a running plugin download
                                        // first, so one SoftDownloadThread downloads at a time;
                                        // dialog 30 does the reverse.
                                        naviBeeDownloadThread.kill();
                                    }
                                    // The temporary name swaps the last four characters of the APK
                                    // name for ".bin", e.g. "app.apk" becomes "app.bin".
                                    downloadThread = new SoftDownloadThread(MainActivity.this, "download", info.getApkUrl(), savePath,
                                            apkName, apkName.substring(0, apkName.length() - 4) + ".bin");
                                    downloadThread.setOnDownloadListener(MainActivity.this);
                                    downloadThread.start();
                                    try {
                                        showDialog(28);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }).setNegativeButton(getString(R.string.cancel_after), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                apkSize = 0L;
                            }
                        }).create();
            }
            break;

        case 22:
            created = new AlertDialog.Builder(this).setMessage(getString(R.string.soft_newest)).setCancelable(true)
                    .setPositiveButton(getString(R.string.btn_ok), null).create();
            break;

        case 23:
            created = new AlertDialog.Builder(this).setMessage(getString(R.string.net_error)).setCancelable(true)
                    .setPositiveButton(getString(R.string.btn_ok), null).create();
            break;

        case 24:
            created = new AlertDialog.Builder(this).setMessage(getString(R.string.download_error)).setCancelable(true)
                    .setPositiveButton(getString(R.string.btn_ok), null).create();
            break;

        case 25:
            // Depends on info set by dialog 21. Scans savePath for .apk files whose archive
            // package equals Configs.ACCOMPANY_PACKAGE_NAME ignoring case. An .apk that cannot be
            // parsed is deleted and the scan stops with a toast, even if a later file would match.
            // A match in internal storage is set to mode 644 before the installer opens it.
            created = new AlertDialog.Builder(this).setCancelable(true).setMessage("下载完成:" + info.getVersionName())
                    .setPositiveButton(getString(R.string.install_now), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            File apkFile = null;
                            File[] files = savePath.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].getName().endsWith(".apk")) {
                                    PackageManager pm = getPackageManager();
                                    try {
                                        PackageInfo info = pm.getPackageArchiveInfo(files[i].getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                                        if (info == null) {
                                            files[i].delete();
                                            Toast.makeText( MainActivity.this, "安装包损坏，请重试", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (info.packageName.equalsIgnoreCase(Configs.ACCOMPANY_PACKAGE_NAME)) {
                                            apkFile = new File(savePath + File.separator + files[i].getName());
                                            break;
                                        }
                                    } catch (Exception e) {
                                        files[i].delete();
                                        Toast.makeText( MainActivity.this, "安装包损坏，请重试", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                            if (apkFile != null) {
                                if (apkFile.getAbsolutePath().startsWith("/data/data")) {
                                    try {
                                        String command = "chmod 644 " + apkFile;
                                        Runtime runtime = Runtime.getRuntime();
                                        runtime.exec(command);
                                    } catch (Exception e) {
                                        Toast.makeText(MainActivity.this, "内存不可读,清除缓存插入sd卡后再下载更新包", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                                try {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    String type = "application/vnd.android.package-archive";
                                    intent.setDataAndType(Uri.fromFile(apkFile), type);
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel_after), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            break;

        // 下载完成弹框
        case 27: {
            // Like dialog 25, but the version comes from getVersionInfo and mCacheTools.getApkFile
            // is tried first; the folder is scanned only when that file is null or missing, the
            // installer opens only a file that exists, and no mode change is applied.
            final VersionInfo minfo = getVersionInfo();
            created = new AlertDialog.Builder(this).setMessage("下载完成:V" + minfo.getVersionName()).setCancelable(true)
                    .setPositiveButton(getString(R.string.install_now), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            savePath = mCacheTools.getApkSavePath();
                            File[] files = savePath.listFiles();
                            File apkFile = mCacheTools.getApkFile();
                            if (null == apkFile || (!apkFile.exists())) {
                                for (int i = 0; i < files.length; i++) {
                                    if (files[i].getName().endsWith(".apk")) {
                                        PackageManager pm = getPackageManager();
                                        try {
                                            PackageInfo info = pm.getPackageArchiveInfo(files[i].getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                                            if (info == null) {
                                                files[i].delete();
                                                Toast.makeText( MainActivity.this, "安装包损坏，请重试", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            if (info.packageName
                                                    .equalsIgnoreCase(Configs.ACCOMPANY_PACKAGE_NAME)) {
                                                apkFile = new File(savePath + File.separator + files[i].getName());
                                                break;
                                            }
                                        } catch (Exception e) {
                                            files[i].delete();
                                            Toast.makeText( MainActivity.this, "安装包损坏，请重试", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                }

                            }
                            if (apkFile != null && apkFile.exists()) {
                                try {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    String type = "application/vnd.android.package-archive";
                                    intent.setDataAndType(Uri.fromFile(apkFile), type);
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel_after), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            break;
        }

        // 下载新版本弹框
        case 28:
            // The progress view is kept in downLoadingView so refreshProgress can update it, and
            // its underlined "use browser" link routes to onClick. The first button switches the
            // thread to background mode and sets Configs.BACKGROUND_DOWNLOAD, but leaves
            // downLoadingView set.
            downLoadingView = LayoutInflater.from(this).inflate(R.layout.layout_downloading, null);
            TextView usrBrowser = (TextView) downLoadingView.findViewById(R.id.use_browser);
            usrBrowser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            usrBrowser.setOnClickListener(this);
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(downLoadingView);
            alertDialog.setMessage("下载新版本:" + info.getVersionName());
            alertDialog.setCancelable(false);
            alertDialog.setButton(getString(R.string.button_text_downloadbackgroud), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // 后台下载
                    downloadThread.setDoInBackground(true);
                    Configs.BACKGROUND_DOWNLOAD = true;
                }
            });

            // 取消下载
            alertDialog.setButton2(getString(R.string.cancel_after), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // removeDialog drops the cached instance, so the next showDialog(28) inflates
                    // a fresh progress view.
                    removeDialog(28);
                    downloadThread.kill();
                    downLoadingView = null;
                    apkSize = 0L;
                }
            });
            created = alertDialog;
            break;
        // 下载插件弹框
        case 30:
            created = new AlertDialog.Builder(this).setTitle(getString(R.string.install_apk_title)).setMessage(getString(R.string.install_net_apk_message))
                    .setCancelable(true).setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 首先判断插件是否在后台下载，如果后台在下载则不需要再次下载，而是显示正在下载的提示
                            if (naviBeeDownloadThread != null && naviBeeDownloadThread.isDoInBackground()) {
                                Toast.makeText(MainActivity.this, "插件正在下载中...", Toast.LENGTH_SHORT).show();
                            } else {
                                // 这里首先考虑sd卡是否有空间
                                savePath = mCacheTools.getApkSavePath();
                                if (!savePath.getAbsolutePath().startsWith("/data/data") && !Tools.checkFreeSpace(10)) {
                                        Toast.makeText(MainActivity.this, R.string.text_sdcard_free_error, Toast.LENGTH_SHORT).show();

                                } else {

                                    // The plugin file name is the last "/" segment of
                                    // Configs.NAVI_BEE_URL, e.g. ".../files/plugin.apk" gives
                                    // "plugin.apk" and the temporary name "plugin.bin".
                                    String[] nameStr = Configs.NAVI_BEE_URL.split("/");
                                    int count = nameStr.length;
                                    String beeApkName = nameStr[count - 1];

                                    // Makes startNavi look for the plugin in the download cache
                                    // from now on instead of copying the bundled asset.
                                    Configs.DOWN_NAVI_BEE = true;

                                    if (downloadThread != null) {
                                        downloadThread.kill();
                                        removeDialog(28);
                                        downLoadingView = null;
                                    }
                                    naviBeeDownloadThread = new SoftDownloadThread(MainActivity.this, "downloadBee", Configs.NAVI_BEE_URL, savePath,
                                            beeApkName, beeApkName.substring(0, beeApkName.length() - 4) + ".bin");
                                    naviBeeDownloadThread.setNaviBeeDown(true);
                                    naviBeeDownloadThread.setOnDownloadListener(MainActivity.this);
                                    naviBeeDownloadThread.start();

                                    try {
                                        showDialog(31);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
            break;
        case 31:// 插件下载
            beeDownLoadingView = LayoutInflater.from(this).inflate(R.layout.layout_downloading, null);
            TextView usrBroser = (TextView) beeDownLoadingView.findViewById(R.id.use_browser);
            usrBroser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            usrBroser.setOnClickListener(this);
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(beeDownLoadingView);
            alertDialog.setMessage(getString(R.string.downing_apk_title));
            alertDialog.setCancelable(false);
            alertDialog.setButton(getString(R.string.button_text_downloadbackgroud), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Background mode removes the dialog and sets Configs.BEE_BACKGROUND_DOWNLOAD,
                    // which makes startNavi show only a "downloading" toast and makes the finished
                    // download skip the install dialog.
                    naviBeeDownloadThread.setDoInBackground(true);
                    removeDialog(31);
                    beeDownLoadingView = null;
                    Configs.BEE_BACKGROUND_DOWNLOAD = true;
                }
            });

            // 取消下载
            alertDialog.setButton2(getString(R.string.cancel_after), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(31);
                    beeDownLoadingView = null;
                    naviBeeDownloadThread.kill();
                    apkSize = 0L;
                }
            });
            created = alertDialog;
            break;
        // 安装导航插件弹框
        case 32: {
            // Same scan as dialog 25 but matching Configs.MAPNAVI_PACKAGE_NAME; before installing,
            // the plugin advert is hidden on page 0 or 9 when that page is current.
            created = new AlertDialog.Builder(this).setCancelable(true).setMessage(getString(R.string.install_apk_title))
                    .setPositiveButton(getString(R.string.install_now), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            File apkFile = null;
                            savePath = mCacheTools.getApkSavePath();
                            File[] files = savePath.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].getName().endsWith(".apk")) {
                                    PackageManager pm = getPackageManager();
                                    try {
                                        PackageInfo info = pm.getPackageArchiveInfo(files[i].getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                                        if (info == null) {
                                            files[i].delete();
                                            Toast.makeText(MainActivity.this, "安装包损坏，请重试", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (info.packageName.equalsIgnoreCase(Configs.MAPNAVI_PACKAGE_NAME)) {
                                            apkFile = new File(savePath + File.separator + files[i].getName());
                                            break;
                                        }
                                    } catch (Exception e) {
                                        files[i].delete();
                                        Toast.makeText(MainActivity.this, "安装包损坏，请重试", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                            if (apkFile != null) {
                                if (apkFile.getAbsolutePath().startsWith("/data/data")) {
                                    try {
                                        String command = "chmod 644 " + apkFile;
                                        Runtime runtime = Runtime.getRuntime();
                                        runtime.exec(command);
                                    } catch (Exception e) {
                                        Toast.makeText(MainActivity.this, "内存不可读,清除缓存插入sd卡后再下载插件安装包", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }

                                if (mCurrentPageIndex == 0) {
                                    if (mHt_PageActs.containsKey(0)) {
                                        mHt_PageActs.get(0).hideNaviBeeAD();
                                    }
                                }
                                if (mCurrentPageIndex == 9) {
                                    if (mHt_PageActs.containsKey(9)) {
                                        mHt_PageActs.get(9).hideNaviBeeAD();
                                    }
                                }
                                try {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    String type = "application/vnd.android.package-archive";
                                    intent.setDataAndType(Uri.fromFile(apkFile), type);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel_after), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
            break;
        }
        case 33: {

            // Push notice built from pushDialogTitle and pushDialogText. The first button acts on
            // dialogFlag: 2 opens pushUrl in a browser; 3 clears isOutCallDialog and feeds a
            // CHANNEL_LIST intent with pushLoc back through onNewIntent, which takes the external
            // list path as a push channel. removeDialog lets the next push rebuild the dialog with
            // its own text.
            View notifyInfo = LayoutInflater.from(this).inflate(R.layout.layout_notify_dialog, null);
            TextView titleInfo = (TextView) notifyInfo.findViewById(R.id.notify_info);
            titleInfo.setText(pushDialogText);
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(notifyInfo);
            alertDialog.setMessage(pushDialogTitle);
            alertDialog.setCancelable(false);
            alertDialog.setButton("去看看", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dialogFlag == 2) {
                        try {
                            Uri uri = Uri.parse(pushUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "打开站点失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (dialogFlag == 3) {
                        isOutCallDialog = false;
                        Intent mainIntent = new Intent();
                        mainIntent.putExtra("loc", pushLoc);
                        mainIntent.putExtra("OUT_FLAG", "CHANNEL_LIST");
                        mainIntent.putExtra("IS_PUSH_CHANEEL", true);
                        mainIntent.putExtra("OUTAPP_CALL", true);
                        onNewIntent(mainIntent);
                    }
                    removeDialog(33);

                }
            });

            alertDialog.setButton2(getString(R.string.cancel_after), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(33);
                }
            });
            created = alertDialog;
            break;

        }
        default:
            created = super.onCreateDialog(id);
            break;
        }
        return created;
    }

    /**
     * Updates whichever progress view exists, the update view before the plugin view. The
     * percentage is curSize*100/apkSize in long arithmetic, e.g. 512,000 of 2,048,000 bytes gives
     * 25% and "500k/2000k". While apkSize is still 0 the division throws ArithmeticException,
     * which is logged and leaves the view unchanged.
     */
    private void refreshProgress(long curSize) {
        View view = null;
        if (downLoadingView != null) {
            view =downLoadingView;
        } else if (beeDownLoadingView != null) {
            view = beeDownLoadingView;
        } else {
            return;
        }

        long l= curSize*100;
        try {
            int i = (int)(l / apkSize);
            ProgressBar progressHorizontal = (ProgressBar) view.findViewById(R.id.download_progressbar);
            TextView progress_number = (TextView) view.findViewById(R.id.softsize);
            TextView progress_percent = (TextView) view.findViewById(R.id.download_progress);
            progressHorizontal.setProgress(i);
            progress_number.setText(curSize / 1024 + "k/" + apkSize / 1024 + "k");
            progress_percent.setText(i + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the "checking" dialog only after initialization has finished and only while it is
     * showing.
     */
    public void dismissChecking() {
        if (Configs.initFinishOver) {
            if (versionDialog != null && versionDialog.isShowing()) {
                versionDialog.dismiss();
                versionDialog.cancel();
            }
        }
    }

    public ItemInfo suggest;

    @Override
    public void setSuggestData(ItemInfo mSuggest) {
        suggest = mSuggest;
    }

    @Override
    public ItemInfo getSuggestData() {
        return suggest;
    }

    /**
     * Total size reported by the download thread; refreshProgress divides by it.
     */
    @Override
    public void onDownloadFileSize(long fileSize) {
        apkSize = fileSize;
    }

    private long fileSize = 0;

    /**
     * Called by the download thread; posts the count through message 4 so the view is updated on
     * the main thread, replacing any progress message not yet handled. Counts above
     * Integer.MAX_VALUE bytes would wrap in arg1.
     */
    @Override
    public void onDownloadProgress(final long progress) {
        fileSize = progress;
        mHandler.removeMessages(4);
        Message msg = new Message();
        msg.arg1 = (int) progress;
        msg.what = 4;
        mHandler.sendMessage(msg);
    }

    /**
     * Posts the last progress value remembered in fileSize again, through the same message 4 path.
     */
    @Override
    public void onDownloadAboutFileSize() {
        mHandler.removeMessages(4);
        Message msg = new Message();
        msg.arg1 = (int) fileSize;
        msg.what = 4;
        mHandler.sendMessage(msg);
    }

    /**
     * Removes the progress dialog (the plugin one only when it is in the foreground) and clears
     * its view, then passes the download kind to message 5, which shows the install prompt on the
     * main thread.
     */
    @Override
    public void onDownLoadSuccess(boolean isNaviBeeDown) {
        if (isNaviBeeDown) {
            if (!Configs.BEE_BACKGROUND_DOWNLOAD) {
                removeDialog(31);
            }
            beeDownLoadingView = null;
        } else {
            removeDialog(28);
            downLoadingView = null;
        }
        mHandler.removeMessages(5);
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = isNaviBeeDown;
        mHandler.sendMessage(msg);

    }

    /**
     * Same tear-down as a successful download, then message 14 shows download error dialog 24.
     */
    @Override
    public void onDownLoadError(boolean isNaviBeeDown) {
        if (isNaviBeeDown) {
            if (!Configs.BEE_BACKGROUND_DOWNLOAD) {
                removeDialog(31);
            }
            beeDownLoadingView = null;
        } else {
            removeDialog(28);
            downLoadingView = null;
        }
        mHandler.removeMessages(14);
        mHandler.sendEmptyMessage(14);
    }

    /**
     * Creates and shows page 3 with flag 3, starts and registers with the service again, then sets
     * Configs.initFinishOver, which lets dismissChecking act and stops onCreateDialog from calling
     * the base method.
     */
    @Override
    public void initOthersView() {
    	initEachView(3);
    	int position = 3;
        mHt_PageActs.get(position).onAttachedToWindow(3, mCurChannelPosition);
        showPage(3, null, position, 0, MAnimation.push_left_in, MAnimation.push_left_out);
        
        startService(new Intent("com.ellaza.android.train.service.CoreService").setPackage(getPackageName()));
        bindService();

        Configs.initFinishOver = true;
    }

    @Override
    public byte[] getChannelPic(String key, int position, boolean noNet, int picWidth, int picHeight) {
        return null;
    }

    @Override
    public byte[] getNewChannelPic(String key, int position, boolean noNet, int picWidth, int picHeight) {
        return null;
    }

    @Override
    public boolean isCacheInDisk(String key, int position) {
        return false;
    }

    @Override
    public void onChannelPicChanged(String key) {

    }

    @Override
    public void refreshForScreen() {

    }

    @Override
    public ItemInfo getPicChannelInfo(String key) {
        return null;
    }

    @Override
    public boolean checkInScreen(String key) {
        return false;
    }

    @Override
    public String getFinishPicKey() {
        return null;
    }

    @Override
    public void removeAllKeys() {
    }

    @Override
    public void setPicChannelSize(int w, int h) {
    }

    /**
     * Creates a page and its view only when the index is not registered yet, so repeated calls do
     * nothing; unknown indexes create nothing. Only page 4's view is added to the animator here;
     * the others join it in setCurrentPage or setDisplayedView.
     */
    @Override
    public void initEachView(int mViewPage) {
        if (!mHt_PageActs.containsKey(mViewPage)) {
            switch (mViewPage) {
            case 4:
                View listView = mInflater.inflate(R.layout.layout_list, null);
                mViewAnimator.addView(listView);
                mHt_PageViews.put(4, listView);
                listPage = new ListPage(this, listView, this);
                mHt_PageActs.put(4, listPage);
                break;
            case 11:
                View bowserView = mInflater.inflate(R.layout.layout_browser, null);
                mHt_PageViews.put(11, bowserView);
                mHt_PageActs.put(11, new BrowserPage(this, bowserView, this));
                break;
            case 21:
                View detailView = mInflater.inflate(R.layout.layout_webview_page, null);
                mHt_PageViews.put(21, detailView);
                mHt_PageActs.put(21, new DetailPage(this, detailView, this));
                break;

            case 20:
                View layoutDetailListView = mInflater.inflate(R.layout.layout_detail_list, null);
                mHt_PageViews.put(20, layoutDetailListView);
                mHt_PageActs.put(20, new DetailListPage(this, layoutDetailListView, this));
                break;
            case 8:
                View feedbackView = mInflater.inflate(R.layout.layout_feedback, null);
                mHt_PageViews.put(8, feedbackView);
                mHt_PageActs.put(8, new FeedbackPage(this, feedbackView, this));
                break;
            case 15:
                View shareView = mInflater.inflate(R.layout.layout_share, null);
                mHt_PageViews.put(15, shareView);
                mHt_PageActs.put(15, new SharePage(this, shareView, this));
                break;
            case 17:
                View correctionView = mInflater.inflate(R.layout.layout_commercial_error, null);
                mHt_PageViews.put(17, correctionView);
                mHt_PageActs.put(17, new CorrectionPage(this, correctionView, this));
                break;
            case 24:
                View strategyView = mInflater.inflate(R.layout.layout_strategy, null);
                mHt_PageViews.put(24, strategyView);
                mHt_PageActs.put(24, new StrategyPage(this, strategyView, this));
                break;
            case 19:
                View weiboView = mInflater.inflate(R.layout.layout_detail, null);
                mHt_PageViews.put(19, weiboView);
                mHt_PageActs.put(19, new WeiboDetailPage(this, weiboView, this));
                break;
            case 5:
                View favoriteView = mInflater.inflate(R.layout.layout_favorite_nearby, null);
                mHt_PageViews.put(5, favoriteView);
                mHt_PageActs.put(5, new FavoritePage(this, favoriteView, this));
                break;
                // Map pages 2000 to 2002 reuse mapRootView and mMapView, so they need startMap to
                // have run; they are kept out of the animator.
                case 2000:
                    mHt_PageViews.put(2000, mapRootView);
                    mHt_PageActs.put(2000, new MapLocPage(this, mapRootView, mMapView,this));
                    break; 
                case 2001:
                    mapPoisPage = new MapPoisPage(this, mapRootView, mMapView, this);
                    mHt_PageViews.put(2001, mapRootView);
                    mHt_PageActs.put(2001, mapPoisPage);
                    break;
                case 2002:
                    mHt_PageViews.put(2002, mapRootView);
                    mHt_PageActs.put(2002, new MapRoutePage(this, mapRootView, mMapView,this));
                    break; 
            }
        }
    }

    /**
     * Destroys and unregisters a page only when both tables hold it. Its view is not removed from
     * the animator here; setCurrentPage drops stale children on the next switch.
     */
    @Override
    public void removeEachView(int mViewPage) {
        if (mHt_PageActs.containsKey(mViewPage) && mHt_PageViews.containsKey(mViewPage)) {
            mHt_PageActs.get(mViewPage).onDestroy();
            mHt_PageActs.remove(Integer.valueOf(mViewPage));
            mHt_PageViews.get(mViewPage);
            mHt_PageViews.remove(Integer.valueOf(mViewPage));
        }

    }

    @Override
    public MainActivity getActivity() {
        return this;
    }

    @Override
    public ArrayList<String> getFinishPicKeys() {
        return null;
    }

    @Override
    public void setFilterIndex(int index) {
        mFilterIndex = index;
    }

    @Override
    public int getFilterIndex() {
        return mFilterIndex;
    }

    @Override
    public boolean isPageExits(int mViewPage) {
        return mHt_PageActs.containsKey(mViewPage);
    }

    // -----------------------------微信支持-------------------------------------
    @Override
    public void onReq(BaseReq arg0) {
    }

    /**
     * Maps the share result code to a toast: 0 success, -2 cancelled, -4 denied, anything else
     * unknown.
     */
    @Override
    public void onResp(BaseResp resp) {
        int result = 0;
        switch (resp.errCode) {
        case 0:
            result = R.string.errcode_success;
            break;
        case -2:
            result = R.string.errcode_cancel;
            break;
        case -4:
            result = R.string.errcode_deny;
            break;
        default:
            result = R.string.errcode_unknown;
            break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();

    }

    /**
     * Creates the API client on first use and registers the app id on each call. The message is
     * sent on a new thread that prepares a Looper, runs sendContents, then quits that loop through
     * a posted runnable, so the thread ends once sending is done.
     */
    @Override
    public void weiXinShare(final String shareContents, final String title, final String shareUrl, final Drawable mDrawable) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID");
        }
        if (api.isWXAppInstalled()) {
            boolean register = api.registerApp("WEIXIN_APP_ID");
           if (register) {
               new Thread(new Runnable() {
                   @Override
                   public void run() {
                      // 后台处理
                      Looper.prepare();
                      sendContents(shareContents, title, shareUrl, mDrawable);
                      new Handler().post(new Runnable() {
                          @Override
                          public void run() {
                              Looper.myLooper().quit();
                          }
                      });
                      Looper.loop();
                   }
              }).start();
           } else {
               Toast.makeText(this, getString(R.string.wx_toast2), Toast.LENGTH_LONG).show();
           }

        } else {
            Toast.makeText(this, getString(R.string.wx_toast1), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a webpage message; an empty title falls back to a fixed default. The thumbnail is
     * scaled to 100x100 and JPEG-compressed at quality 50, and the scaled copy is recycled;
     * mDrawable must be a BitmapDrawable. The transaction id is "webpage" followed by the current
     * time in ms.
     */
    private void sendContents(String shareContents, String mTitle, String shareUrl, Drawable mDrawable) {
        api = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = Tools.isNull(mTitle) ? "查周边分享" : mTitle;
        msg.description = shareContents;
        Bitmap thumbBmp = null;
        if (mDrawable != null) {
            Bitmap bmp = ((BitmapDrawable) mDrawable).getBitmap();
            if (!bmp.isRecycled()) {
                thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                msg.thumbData = bmpToByteArray(thumbBmp, true);
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        api.sendReq(req);
    }

    /**
     * bmp转化为ByteArray
     * 
     * @param bmp
     * @param needRecycle
     * @return
     */
    // 生成缩略图转换成二进制数组
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Compression runs before the optional recycle, so the bytes are complete; with
        // needRecycle true the caller's bitmap cannot be used afterwards.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * e.g. type "webpage" at time 123 gives "webpage123"; a null type gives the bare time.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void addChannelPicTask(String key, boolean isRefresh) {

    }

    @Override
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void setShrotInfo(ItemInfo info) {
        this.shortInfo = info;
    }

    @Override
    public ItemInfo getShortInfo() {
        return shortInfo;
    }

    @Override
    public void setSimPoint(GeoPoint point) {
        this.simPoint = point;
    }

    @Override
    public GeoPoint getSimPoint() {
        return simPoint;
    }

    /**
     * Also pushes the new text to page 4 through onSimPlaceChanged when that page exists.
     */
    @Override
    public void setPoiInfo(String poiInfo) {
        lastPoiInfo = poiInfo;
        if (mHt_PageActs.get(4) != null) {
            mHt_PageActs.get(4).onSimPlaceChanged(poiInfo);
        }

    }

    @Override
    public String getPoiInfo() {
        return lastPoiInfo;
    }

    /**
     * Handles the underlined "use browser" link in progress dialogs 28 and 31: the running
     * download is killed, the dialog removed and the download URL opened in a browser instead. The
     * update view is checked first when both exist.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.use_browser:
            if (downLoadingView != null) {
                VersionInfo info = getVersionInfo();
                downloadThread.kill();
                removeDialog(28);
                downLoadingView = null;
                String apkUrl = info.getApkUrl();
                if (info != null && !Tools.isNull(apkUrl)) {
                    try {
                        Uri uri = Uri.parse(apkUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.text_open_borwer_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (beeDownLoadingView != null) {
                naviBeeDownloadThread.kill();
                // 隐藏插件下载
                MainActivity.this.removeDialog(31);
                beeDownLoadingView = null;
                // 前往浏览器下载
                try {
                    Uri uri = Uri.parse(Configs.NAVI_BEE_URL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.text_open_borwer_error, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }

    }

    @Override
    public void setMyChannels(Vector<ItemInfo> myChannels) {
        mMyChannels = myChannels;
    }

    /**
     * Returns {lat, lng} in degrees: from simPoint in simulation mode (E6 divided by 10, then by
     * 100000, e.g. 31,234,560 to 3,123,456 to 31.23456), otherwise from changeLoc; {0, 0} when the
     * source is null.
     */
    @Override
    public double[] getNowUsePoint() {
        double[] latlng = new double[2];
        double lat = 0 , lng = 0;
        if (Configs.USE_SIM_LOC) {
            GeoPoint point = getSimPoint();
            if (point != null) {
            	Point myPt = new Point(point.getLatitudeE6()/10,point.getLongitudeE6()/10);
                lat = myPt.x / 100000D;
                lng = myPt.y / 100000D;
            }
        } else {
            Location loc = getChangeLoc();
            if (loc != null) {
                lat = loc.getLatitude();
                lng = loc.getLongitude();
            }
        }
        latlng[0] = lat;
        latlng[1] = lng;
        return latlng;
    }

    private String city = null;

    @Override
    public void setLastCity(String mCity) {
        city = mCity;
    }

    @Override
    public String getLastCity() {
        return city;
    }

    private TelephonyManager mTelephonyManager;

    @Override
    public String getCurrentAddress() {
        return locAddress;
    }

    /**
     * Falls back to the Wi-Fi MAC address with colons removed and upper-cased when no device id is
     * available, e.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". Wi-Fi that is off is switched on
     * just long enough to read it and switched back off. The result can still be empty or null
     * when neither source gives a value.
     */
    private String getIMEI() {
        mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mTelephonyManager.getDeviceId();
        if (Tools.isNull(imei)) {
            String macAddress = "";
            boolean bOpenWifi = false;
            WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            int state = wifiManager.getWifiState();
            if (state != WifiManager.WIFI_STATE_ENABLED && state != WifiManager.WIFI_STATE_ENABLING) {
                wifiManager.setWifiEnabled(true);
                bOpenWifi = true;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo == null ? "" : wifiInfo.getMacAddress();
            if (bOpenWifi) {
                wifiManager.setWifiEnabled(false);
            }
            if (!Tools.isNull(macAddress)) {
                imei = macAddress.replaceAll(":", "").toUpperCase();
            }
        }
        return imei;
    }

    @Override
    public void addCellLocationProvider(boolean avail) {
        IMyLocService mService = getService();
        if (mService != null) {
            try {
                mService.addCellLocationProvider(avail);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onInitialized posts message 16 whatever the success value, so init continues even when the
     * map did not initialize; annotation taps go to the registered bubble overlay, if there is
     * one.
     */
    @Override
    public MapViewBase.OnLoadListener onLoadListener() {
        return new MapViewBase.OnLoadListener() {

            @Override
            public void onCanCoverCenter(boolean canCoverCenter) {

            }

            @Override
            public void onInitialized(boolean success) {
                mHandler.sendEmptyMessage(16);
            }

            @Override
            public void onAnnotationClicked(final String typeID, final int mapX, final int mapY, final int recordID) {
                if (getBubbleOverlay() != null) {
                    getBubbleOverlay().onAnnotationClicked(typeID, mapX, mapY, recordID);
                }
            }
        };
    }

    /** 注记Bubble */
    private OverlayBubble mBubble;

    @Override
    public void setBubbleOverlay(OverlayBubble bubble) {
        mBubble = bubble;
    }

    @Override
    public OverlayBubble getBubbleOverlay() {
        return mBubble;
    }

    /**
     * Inflates the map layer and inserts it at index 0 of rl_main, below the page views. The map
     * is centred on the last known location converted to E6 (e.g. 31.23456 becomes 31,234,560), or
     * on a fixed default when either coordinate is 0, and this activity is registered for zoom
     * callbacks.
     */
    private void startMap() {
        mapRootView = mInflater.inflate(R.layout.layer_map, null);
        mMapView = (MapView) mapRootView.findViewById(R.id.map);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        rl_main.addView(mapRootView, 0);
        if (mMyLoc.getLatitude() != 0 && mMyLoc.getLongitude() != 0) {
            mMapView.getController().setCenter(new GeoPoint((int) (mMyLoc.getLatitude() * 1E06), (int) (mMyLoc.getLongitude() * 1E06)));
        } else {
            mMapView.getController().setCenter(new GeoPoint(39907000, 116397550));
        }
        mMapView.setOnMapAttrsChangeListener(this);
    }

    @Override
    public void alreadyAdd(boolean isAdd) {
        mIdAdd = isAdd;
    }

    @Override
    public boolean getAlreadyAdd() {
        return mIdAdd;
    }

    class GetImage extends AsyncTask<Object, Object, Object> {
        public GetImage() {
        }

        /**
         * Calls doInBackground directly instead of execute, so startMap runs synchronously on the
         * caller's thread.
         */
        public void start() {
            doInBackground(new Object());
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            startMap();
            return null;
        }
    }

    private ItemInfo detailInfo;

    @Override
    public void setDetailItemInfo(ItemInfo item) {
        this.detailInfo = item;
    }

    @Override
    public ItemInfo getDetailItemInfo() {
        return this.detailInfo;
    }

    private DetailPageInfo mDetailPageInfo;
    private DetailPage mDetailPage;

    @Override
    public DetailPage getDetailPage() {
        return mDetailPage;
    }

    @Override
    public void setDetailPage(DetailPage detailPage) {
        mDetailPage = detailPage;
    }

    @Override
    public DetailPageInfo getDetailInfo() {
        return mDetailPageInfo;
    }

    @Override
    public void setDetailInfo(DetailPageInfo detailInfo) {
        mDetailPageInfo = detailInfo;
    }

    private SearchResult mPoisList;

    @Override
    public void setPoisList(SearchResult list) {
        mPoisList = list;
    }

    /** 查询条件 */
    private Searcher searcher;

    @Override
    public void setMainSearcher(Searcher mSearcher) {
        searcher = mSearcher;
    }

    @Override
    public SearchResult getPoisList() {
        return mPoisList;
    }

    @Override
    public Searcher getMainSearcher() {
        return searcher;
    }

    @Override
    public Vector<ItemInfo> getMyCharacteristicChannels() {
        return mMyCharacteristicChannels;
    }

    @Override
    public void setMyCharacteristicChannels(Vector<ItemInfo> myChannels) {
        mMyCharacteristicChannels = myChannels;
    }

    private ItemInfo businessInfo;

    @Override
    public void setBusinessItemInfo(ItemInfo info) {
        this.businessInfo = info;
    }

    @Override
    public ItemInfo getBusinessItemInfo() {
        return businessInfo;
    }

    private Vector<ItemInfo> businessList;

    @Override
    public void setBusinessList(Vector<ItemInfo> pois) {
        businessList = pois;
    }

    @Override
    public Vector<ItemInfo> getBusinessList() {
        return businessList;
    }

    /**
     * Typed reference to page 4 set by initEachView; removeEachView(4) does not clear it.
     */
    private ListPage listPage;

    /**
     * Forwards a new result list to map POI page 2001 only when that page exists.
     */
    @Override
    public void notifyPoiData(SearchResult listResult) {
        if (mHt_PageActs.get(2001) != null) {
            mHt_PageActs.get(2001).notifyData(listResult, true);
        }
    }

    @Override
    public void onChangeStart() {

    }

    @Override
    public void onChangeStop() {

    }

    @Override
    public void onElevationChanged(float arg0) {

    }

    @Override
    public void onMapLockState(boolean arg0) {

    }

    @Override
    public void onMapShowExpandView(boolean arg0) {

    }

    @Override
    public void onMapSizeChanged(int arg0, int arg1) {

    }

    /**
     * Passes zoom changes only to map page 2001 or 2002, and only while it is the current page.
     */
    @Override
    public void onMapZoomChanged(final int zoomLevel) {
        if (mCurrentPageIndex == 2001 && mHt_PageActs.containsKey(2001)) {
            mHt_PageActs.get(2001).onMapZoomChanged(zoomLevel);
        }
        if (mCurrentPageIndex == 2002 && mHt_PageActs.containsKey(2002)) {
            mHt_PageActs.get(2002).onMapZoomChanged(zoomLevel);
        }
    }

    @Override
    public void onMoveChanged() {

    }

    @Override
    public void onRotationChanged(float arg0) {

    }

    @Override
    public void onZoomChanged(float arg0, PointF arg1) {

    }

    /**
     * Shows the page view at index without animation, keeping only the animator's last child and
     * the target. It treats the last child as current rather than the view of mCurrentPageIndex;
     * -1 or an index with no view does nothing. showAboutMapPrevious calls it after a map
     * transition, while the animator is hidden.
     */
    @Override
    public void setDisplayedView(int index) {
        if (index != -1) {
            final int count = mViewAnimator.getChildCount();
            View curView = mViewAnimator.getChildAt(count - 1);
            View nextView = mHt_PageViews.get(index);
            if (nextView != null) {
                if (count > 0) {
                    for (int i = count - 1; i >= 0; i--) {
                        View child = mViewAnimator.getChildAt(i);
                        if (child != null && !child.equals(curView) && !child.equals(nextView)) {
                            mViewAnimator.removeView(child);
                        }
                    }
                }
                int targetIndex = mViewAnimator.indexOfChild(nextView);
                if (targetIndex == -1) {
                    mViewAnimator.addView(nextView);
                    targetIndex = mViewAnimator.getChildCount() - 1;
                }

                mViewAnimator.setInAnimation(null);
                mViewAnimator.setOutAnimation(null);
                mViewAnimator.setDisplayedChild(targetIndex);
            }
        }
    }

    /**
     * Location used by getNowUsePoint; it is the same object as mMyLoc after setMyLocation or a
     * service update.
     */
    @Override
    public Location getChangeLoc() {
        return changeLoc;
    }
}
