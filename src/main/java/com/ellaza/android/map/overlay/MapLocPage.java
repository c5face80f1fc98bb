/*
 * Runs a map page where the user picks a location to use instead of the device fix, by tapping the
 * map, choosing a business area of a city, switching city, or searching places by keyword. Results
 * from the reverse geocoder, the keyword searcher and the business/city Searcher arrive through
 * listener callbacks, which mostly hand UI work to mHandler as numbered messages. The chosen point
 * is kept in simPoint and pushed to the ActivityInterface together with a display text and a city.
 * goBack then returns to the previous view, and a delayed message resets this page's state.
 * Configs.USE_SIM_LOC, CHANGE_LOC and MAP_TO_MAIN are static flags read and written throughout, so
 * they are shared beyond this class.
 */
package com.ellaza.android.map.overlay;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.TitleBar;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchResult;
import com.ellaza.android.train.common.Searcher;
import com.ellaza.android.train.tools.Tools;
import com.ellaza.android.train.ui.BasePage;
import com.ellaza.android.train.ui.CustomProgressDialog;
import com.ellaza.android.widget.GuardView;
import com.ellaza.android.widget.LetterListView;
import com.ellaza.android.widget.MListView;
import com.ellaza.android.widget.MListViewAdapter;
import com.ellaza.android.widget.MProgressView;
import com.ellaza.android.widget.TrailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Serves as the click listener for its own buttons, the result listener for the POI and
 * reverse-geocode searchers, the search listener for mSearcher and the focus listener for the
 * keyword box.
 */
public class MapLocPage extends BasePage implements View.OnClickListener,
		SearcherListener, Searcher.OnSearchListener, View.OnFocusChangeListener {

	private Context mContext;
	/**
	 * Point picked during this visit, in microdegrees; null while none is picked. goBack compares
	 * it with lastSimPoint to decide whether the main map gets a new simulated location, and
	 * message 8 clears it after the page is left.
	 */
	private GeoPoint simPoint = null;
	/**
	 * Simulated point that was active when the page was shown, read from the ActivityInterface
	 * while message 0 is handled.
	 */
	private GeoPoint lastSimPoint = null;
	/**
	 * Current keyword-result page, starting at 1. It is incremented before a next-page request and
	 * stepped back by message 7 when that request fails.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * Total keyword-result pages, derived from the total count carried by the first page;
	 * hasNextPage compares pageNum with it.
	 */
	private int mAllPage;
	/**
	 * Set while a keyword request is out and cleared in onResult; it blocks further next-page
	 * requests.
	 */
	private boolean poiIsSearching = false;
	private EditText poiKeyWord;
	private POISearcher mPoiSearcher;

	private ArrayList<POIObject> mAllObjects = new ArrayList<POIObject>();
	private MListView mapPoiList;
	private MListView business_poi_list;
	private MListView all_city_list;
	private ImageView mDelSearch;
	/**
	 * Search coordinates at 1E5 scale (degrees times 100000). They are kept so that next-page
	 * requests reuse the position of the first page.
	 */
	private int lat = 0;
	private int lon = 0;
	private TextView poiName;
	private TextView current_address;
	private ImageView mUseMyLoc;
	private TitleBar mTitleBar;
	/**
	 * True from the start of a reverse geocode until its result arrives; while set, message 3 does
	 * not overwrite the address text.
	 */
	private boolean isGeocodeSearcher = false;
	/**
	 * Latest reverse-geocode result. Its city takes precedence over virtualCity as the keyword
	 * search city, and it is nulled whenever another location is chosen.
	 */
	private InverseGecodeObject inverseDetail;
	private TextView mBtn_list_footer;
	private MProgressView mPb_list_footer;
	private View mRootView;
	private View ll_tab_and_loc;
	/**
	 * Static map from index letter to list position, used by LetterListView. Each adapter
	 * constructor replaces it and getView fills it as header rows are bound, so a letter is found
	 * only after its row has been drawn once.
	 */
	private static HashMap<String, Integer> listSelect;
	private LinearLayout ll_tab_selected;
	private LinearLayout ll_keyword_search;
	private View ll_keyword_list;
	private ImageView btn_keyword_search;
	private ImageView btn_map;
	private ImageView btn_business;
	private LinearLayout ll_business_list;
	private LinearLayout ll_my_loc;
	private ImageView map_toast;
	private TextView map_toast_text;
	private LinearLayout ll_all_city_list;
	private MapController mMapController;
	/**
	 * Icon marking the selected business row. It is static so the click listener can hide the
	 * previous icon when another row is chosen.
	 */
	public static ImageView mSelectView;
	private ImageView poiSearchBtn;
	/**
	 * Keyword and city of the latest first-page search, reused for next-page requests.
	 */
	private String searchKeyword;
	private String searchCity;
	/**
	 * City of the location currently in use, real or picked; used as the fallback keyword search
	 * city.
	 */
	private String virtualCity;

	private MapView mMapView;
	private MyLocOverlay mMLocOverlay;
	private ActivityInterface mActivityInterface;
	private LayoutInflater mInflater;
	private TextView overlay;
	private LetterListView letterListView;
	private OverlayThread overlayThread;
	private WindowManager windowManager;

	/**
	 * Static so that a new pick can cancel the request of an earlier one before starting its own.
	 */
	private static InverseGeocodeSearcher inverseGeocodeSearcher;
	private GuardView mGuardView;
	private TrailView mTrailView;

	/**
	 * Business areas of the current or switched city; an empty vector means they still have to be
	 * fetched.
	 */
	private Vector<ItemInfo> vBusinessInfos = new Vector<ItemInfo>();
	private Vector<ItemInfo> vAllCityInfos = new Vector<ItemInfo>();
	private Searcher mSearcher;

	/**
	 * Random key chosen once and kept static; Searcher responses and failures carrying any other
	 * key are ignored.
	 */
	private static int currSearchKey = 0;
	/**
	 * Performs view updates keyed by msg.what; callbacks and listeners post here rather than
	 * touching the views themselves.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// inverse geocoding succeeded
			case 1:
				// A null result leaves the text unchanged. The street address is preferred over
				// the POI name, and either is prefixed with the city and the area.
				if (inverseDetail != null) {
					String city = inverseDetail.getPoiCity();
					String area = inverseDetail.getArea();
					String address = inverseDetail.getPoiAddress();
					String name = inverseDetail.getPoiName();
					if (!Tools.isNull(address)) {
						poiName.setText(city + area + address);
						mActivityInterface.setPoiInfo(city + area + address);
					} else {
						poiName.setText(city + area + name);
						mActivityInterface.setPoiInfo(city + area + name);
					}
					// The last city is replaced only when geocoding returned one.
					if (!Tools.isNull(city)) {
						mActivityInterface.setLastCity(city);
					}
				}
				break;
			// inverse geocoding failed
			case 2:
				poiName.setText(mContext
						.getString(R.string.text_inverse_address_fail));
				break;
			// initial state after the page is shown
			case 0:
				Location location = mActivityInterface.getMyLocation();
				GeoPoint lastSimPoint = mActivityInterface.getSimPoint();
				// The overlay is cleared before the real-location marker is re-added; a latitude
				// or longitude of exactly 0.0 counts as no fix.
				mMLocOverlay.clean();
				if (location != null && location.getLatitude() != 0.0
						&& location.getLongitude() != 0.0) {
					mMLocOverlay.addMyLocOverlay(location);
				}
				mMLocOverlay.setMapLocPage(MapLocPage.this);
				mMLocOverlay.setGuardView(mGuardView);
				mMLocOverlay.setTrailView(mTrailView);
				// Assigns the field, not the local of the same name, so goBack can later compare
				// against it.
				MapLocPage.this.lastSimPoint = lastSimPoint;
				// A stored simulated point wins only while USE_SIM_LOC is set; otherwise the real
				// fix is shown, the guard view markers are cleared and no business row stays
				// selected.
				if (lastSimPoint != null && Configs.USE_SIM_LOC) {
					mMapController.animateTo(mActivityInterface.getSimPoint());
					mMLocOverlay.onSimLocationChanged(lastSimPoint);
					// With a saved display text, the marker, that text and the setting-address
					// label are restored, and virtualCity becomes the last city.
					String lastPoiInfo = mActivityInterface.getPoiInfo();
					if (!Tools.isNull(lastPoiInfo)) {
						mMLocOverlay.addSimLocOverlay(true);
						poiName.setText(lastPoiInfo);
						current_address
								.setText(mContext
										.getString(R.string.text_setting_address));
						if (!Tools.isNull(mActivityInterface.getLastCity())) {
							virtualCity = mActivityInterface.getLastCity();
						}
					} else {
						mMLocOverlay.addSimLocOverlay(true);
					}
				} else {
					if (location != null && location.getLatitude() != 0.0
							&& location.getLongitude() != 0.0) {
						// Degrees to microdegrees: 31.2304 * 1E6 gives 31230400, truncated by the
						// int cast.
						GeoPoint gp = new GeoPoint((int) (location
								.getLatitude() * 1E6), (int) (location
								.getLongitude() * 1E6));
						mMapView.getController().animateTo(gp);
						if (Tools.isNull(mActivityInterface.getCurrentAddress())) {
							poiName.setText(mContext
									.getString(R.string.location_ing));
						} else {
							poiName.setText(mActivityInterface
									.getCurrentAddress());
						}
						current_address
								.setText(mContext
										.getString(R.string.text_current_address));
						if (!Tools.isNull(mActivityInterface.getCurrentCity())) {
							virtualCity = mActivityInterface.getCurrentCity();
						}
					} else {
						current_address
								.setText(mContext
										.getString(R.string.text_current_address));
						poiName.setText("正在定位中…");
					}
					mGuardView.setSimGeoPoint(null);
					mGuardView.setSimLocPoint(null);
					// -1 marks that no business row is selected.
					setSelectBusinessPosition(-1);
				}
				// The tab highlight follows whichever panel is currently visible.
				if (ll_my_loc.isShown()) {
					showTabSelected(btn_map);
				}
				if (ll_business_list.isShown()) {
					showTabSelected(btn_business);

					// Picks the shared search key lazily, before the first business request.
					if (currSearchKey == 0) {
						currSearchKey = Tools.getRandom();
					}
					Vector<ItemInfo> businessLists = mActivityInterface
							.getBusinessList();
					// A cached list from the ActivityInterface is reused. Otherwise areas are
					// fetched for the stored business city, or for the current city and position
					// when no city is stored and a fix exists.
					if (businessLists != null && businessLists.size() > 0) {
						vBusinessInfos = businessLists;
						business_poi_list.setSelection(0);
					} else {
						ItemInfo item = mActivityInterface.getBusinessItemInfo();
						if (item == null) {
							if (location != null) {
								double lng = location.getLongitude();
								double lat = location.getLatitude();
								String city = mActivityInterface.getCurrentCity();
								mSearcher.searchBusinessByCity("", city, lng, lat,
										currSearchKey);
							}
						} else {
							// Stored coordinates are decimal strings; a missing or malformed one
							// makes parseDouble throw.
							double lng = Double.parseDouble(item.get("lng"));
							double lat = Double.parseDouble(item.get("lat"));
							String city =item.get("city");
							String cityCode = item.get("citycode");
							mSearcher.searchBusinessByCity(cityCode, city, lng, lat,
									currSearchKey);
						}
					}
				}
				// Scanning starts on every arrival of the page; goBack stops it.
				mGuardView.startScan();
				break;
			// own location updated
			case 3:
				Location location1 = (Location) msg.obj;
				if (location1 != null) {
					mMLocOverlay.addMyLocOverlay(location1);
					// The condition reduces to CHANGE_LOC set, USE_SIM_LOC clear and no reverse
					// geocode in flight; only then does the address text follow the real fix.
					if ((Configs.CHANGE_LOC || Configs.USE_SIM_LOC)
							&& !isGeocodeSearcher && !Configs.USE_SIM_LOC) {
						poiName.setText(mActivityInterface.getCurrentAddress());
						current_address
								.setText(mContext
										.getString(R.string.text_current_address));
						if (!Tools.isNull(mActivityInterface.getCurrentCity())) {
							virtualCity = mActivityInterface.getCurrentCity();
						}
					}
				}
				break;
			// start keyword search
			case 4:
				getPoiObjectsFromNet();
				break;
			// keyword search results arrived
			case 5:
				// arg1 is 1 for a first page, which gets a fresh adapter, and 2 for later pages,
				// which are appended to the existing MyPoisAdapter.
				int page = msg.arg1;
				ArrayList<POIObject> mPoiObjects = (ArrayList<POIObject>) msg.obj;
				ll_keyword_list.setVisibility(View.VISIBLE);
				ll_business_list.setVisibility(View.GONE);
				if (page == 1) {
					mapPoiList.setAdapter(new MyPoisAdapter(mPoiObjects));
				} else {
					MListViewAdapter adapter = mapPoiList
							.getAdapter();
					((MyPoisAdapter) adapter).addData(mPoiObjects);
					// The footer views exist only once the footer row has been drawn, hence the
					// null checks.
					if (mPb_list_footer != null) {
						mPb_list_footer.stop();
						mPb_list_footer.setVisibility(View.INVISIBLE);
					}
					if (mBtn_list_footer != null) {
						mBtn_list_footer.setText(mContext
								.getString(R.string.list_footer_more));
					}
					adapter.notifyDataSetChanged();
				}
				break;
			// keyword search returned no data
			case 6:
				if (mPb_list_footer != null) {
					mPb_list_footer.stop();
					mPb_list_footer.setVisibility(View.INVISIBLE);
				}
				if (mBtn_list_footer != null) {
					mBtn_list_footer.setText(mContext
							.getString(R.string.list_footer_more));
				}
				Toast.makeText(mContext, "暂无结果，请更换关键字搜索", Toast.LENGTH_LONG).show();
				break;
			// keyword search failed on the network
			case 7:
				// Undoes the increment from getPoiObjectsNextPage, so tapping the footer again
				// asks for the same page; page 1 stays at 1.
				if (pageNum > 1) {
					pageNum--;
				}
				if (mPb_list_footer != null) {
					mPb_list_footer.stop();
					mPb_list_footer.setVisibility(View.INVISIBLE);
				}
				if (mBtn_list_footer != null) {
					mBtn_list_footer.setText(mContext
							.getString(R.string.list_footer_more));
				}
				Toast.makeText(mContext, "网络不给力哦", Toast.LENGTH_LONG).show();
				break;
			// reset after returning to the main map
			case 8:
				// Posted 400 ms after the page is left, so the picked point and the geocoding flag
				// start clean on the next visit.
				simPoint = null;
				isGeocodeSearcher = false;
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Stores the context, views and interface that initView relies on, then builds the panel found
	 * under rl_map_myloc in the given root view.
	 */
	public MapLocPage(Context context, View view, MapView mapView,
			ActivityInterface activityInterface) {
		mContext = context;
		mRootView = view;
		mMapView = mapView;
		mActivityInterface = activityInterface;
		mMapController = mapView.getController();
		initView(mRootView.findViewById(R.id.rl_map_myloc));
	}

	private void initView(View view) {
		mInflater = LayoutInflater.from(mContext);
		mMapView.getCamera().setOffCenterRatio(1.0F / 6.0F);
		mTitleBar = new TitleBar(mContext, view, this, mActivityInterface);
		ImageView btn_home = (ImageView) view.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		// Bounds running from minus the height to 0 place the bottom edge of the icon on the
		// marked point.
		Drawable poiPic = mContext.getResources().getDrawable(R.drawable.icon);
		poiPic.setBounds(0, -poiPic.getIntrinsicHeight(), poiPic
				.getIntrinsicWidth(), 0);
		mMLocOverlay = MyLocOverlay.getInstance(mContext, poiPic, mMapView);
		// The contains check keeps the overlay from being added to the map's list twice.
		if (!mMapView.getOverlays().contains(mMLocOverlay)) {
			mMapView.getOverlays().add(mMLocOverlay);
			mMLocOverlay.setMapLocPage(this);
		}
		// Keyword results come back through onResult with flag 1.
		mPoiSearcher = new POISearcherImpl(mContext);
		mPoiSearcher.setOnResultListener(this);

		ll_keyword_search = (LinearLayout) view.findViewById(R.id.ll_keyword_search);
		poiKeyWord = (EditText) view.findViewById(R.id.map_search_poi);
		poiKeyWord.addTextChangedListener(new MyWatcher());
		poiKeyWord.setOnFocusChangeListener(this);
		poiSearchBtn = (ImageView) view.findViewById(R.id.btn_map_search);
		poiSearchBtn.setOnClickListener(this);
		mDelSearch = (ImageView) view.findViewById(R.id.btn_del_search);
		mDelSearch.setOnClickListener(this);
		current_address = (TextView) view.findViewById(R.id.current_address);
		poiName = (TextView) view.findViewById(R.id.map_poi_name);
		map_toast_text = (TextView) view.findViewById(R.id.map_toast_text);
		map_toast = (ImageView) view.findViewById(R.id.map_toast);
		map_toast.setOnClickListener(this);
		ll_keyword_list = view.findViewById(R.id.ll_keyword_list);
		mapPoiList = (MListView) view.findViewById(R.id.map_search_poi_list);
		mapPoiList.setOnItemClickListener(new onkeyWordSearchListener());
		mUseMyLoc = (ImageView) view.findViewById(R.id.btn_use_myloc);
		mUseMyLoc.setOnClickListener(this);
		mGuardView = (GuardView) view.findViewById(R.id.myloc_guide_view);
		mGuardView.setMapView(mMapView);
		mTrailView = (TrailView) view.findViewById(R.id.trail_view);
		mTrailView.setMapView(mMapView);
		ll_tab_and_loc = view.findViewById(R.id.ll_tab_and_loc);
		ll_tab_and_loc.setVisibility(View.VISIBLE);

		ll_tab_selected = (LinearLayout) view.findViewById(R.id.ll_tab_selected);
		ll_my_loc = (LinearLayout) view.findViewById(R.id.ll_my_loc);
		btn_keyword_search = (ImageView) view.findViewById(R.id.btn_keyword_search);
		btn_keyword_search.setOnClickListener(this);
		btn_map = (ImageView) view.findViewById(R.id.btn_map);
		btn_map.setOnClickListener(this);
		btn_business = (ImageView) view.findViewById(R.id.btn_business);
		btn_business.setOnClickListener(this);
		ll_business_list = (LinearLayout) view.findViewById(R.id.ll_business_list);

		business_poi_list = (MListView) view.findViewById(R.id.business_poi_list);
		business_poi_list.setOnItemClickListener(new onBusinessItemClickListener());

		ll_all_city_list = (LinearLayout) view.findViewById(R.id.ll_all_city_list);
		all_city_list = (MListView) view.findViewById(R.id.all_city_list);
		all_city_list.setOnItemClickListener(new onAllCityClickListener());

		letterListView = (LetterListView) view.findViewById(R.id.letterListView);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		overlayThread = new OverlayThread();

		initOverlay();
		mSearcher = new Searcher(mContext, this);

		// The first-use hint stays visible until the user taps it; the tap is handled in onClick.
		if (Tools.checkFirstUse("SHARED_MARK_MAP_FIRST", mContext, false)) {
			map_toast_text.setVisibility(View.VISIBLE);
			map_toast.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Stores the selected business row in the business ItemInfo held by the ActivityInterface. The
	 * value is a list position including the two top rows, or -1 for none. When no item is stored,
	 * one is built from the current city and fix; with no fix or no current city, nothing is
	 * written.
	 */
	private void setSelectBusinessPosition(int position) {
		ItemInfo cityItem = mActivityInterface.getBusinessItemInfo();
		Location loc = mActivityInterface.getMyLocation();
		String city = mActivityInterface.getCurrentCity();
		if (loc != null && !Tools.isNull(city)) {
			if (cityItem == null) {
				cityItem = new ItemInfo();
				cityItem.put("city", city);
				cityItem.put("lng", String.valueOf(loc.getLongitude()));
				cityItem.put("lat", String.valueOf(loc.getLatitude()));
			}
			cityItem.put("selectPosition", String.valueOf(position));
			mActivityInterface.setBusinessItemInfo(cityItem);
		}
	}

	/**
	 * Returns the city the business list refers to: the stored business item's city, or the
	 * current city when no item is stored.
	 */
	private String getVirtualBusinessCity() {
		ItemInfo cityItem = mActivityInterface.getBusinessItemInfo();
		String city = null;
		if (cityItem == null) {
			city = mActivityInterface.getCurrentCity();
		} else {
			city = cityItem.get("city");
		}
		return city;
	}

	/**
	 * Set when a city is chosen in the all-city list; cleared once that city is applied or another
	 * location is picked.
	 */
	private boolean isSwitchCity = false;

	/**
	 * Turns a switched city into the picked location when the user leaves the business tab. The
	 * map moves to the city's stored coordinates, and the city's name becomes the display text and
	 * the last city. Nothing happens unless a switch is pending, a business item exists and
	 * USE_SIM_LOC is set.
	 */
	private void setBusinessToOthers() {
		ItemInfo item = mActivityInterface.getBusinessItemInfo();
		if (isSwitchCity && item != null && Configs.USE_SIM_LOC) {
			isSwitchCity = false;
			String city = item.get("city");
			String lng = item.get("lng");
			String lat = item.get("lat");
			simPoint = new GeoPoint((int) (Double.parseDouble(lat) * 1E6),
					(int) (Double.parseDouble(lng) * 1E6));
			mMapController.animateTo(simPoint);
			mMLocOverlay.onSimLocationChanged(simPoint);
			mMLocOverlay.addSimLocOverlay(true);
			mActivityInterface.setSimPoint(simPoint);
			mActivityInterface.setPoiInfo(city);
			mActivityInterface.setLastCity(city);
			poiName.setText(city);
			virtualCity = city;
			current_address.setText(mContext
					.getString(R.string.text_setting_address));
			// The old geocode result no longer matches, so keyword searches fall back to
			// virtualCity.
			inverseDetail = null;
		}
	}

	/**
	 * Adds the floating letter bubble used by LetterListViewListener as a separate window; its
	 * flags let touches pass through to the page. A failure to add it is swallowed, leaving the
	 * bubble unattached.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		try {
			windowManager.addView(overlay, lp);
		} catch (Exception e) {
		}
	}

	private CustomProgressDialog progressDialog = null;

	/**
	 * Creates the dialog only when none exists and shows it only when it is not already showing; a
	 * null or empty message keeps the dialog's default text.
	 */
	private void showProgressDialog(String msg) {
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
				// Back is not consumed, so it cancels the cancelable dialog; the search key is
				// consumed and ignored.
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent evnet) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return false;
						} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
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
	 * Nulling the reference makes the next showProgressDialog call build a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Highlights one of the three tab buttons and resets the other two; any other view leaves all
	 * three unchanged.
	 */
	private void showTabSelected(ImageView imageView) {
		if (imageView == btn_keyword_search) {
			btn_keyword_search
					.setBackgroundResource(R.drawable.btn_map_loc_tab_search_press);
			btn_map.setBackgroundResource(R.drawable.btn_map_loc_tab_map);
			btn_business
					.setBackgroundResource(R.drawable.btn_map_loc_tab_business);
		} else if (imageView == btn_map) {
			btn_keyword_search
					.setBackgroundResource(R.drawable.btn_map_loc_tab_search);
			btn_map.setBackgroundResource(R.drawable.btn_map_loc_tab_map_press);
			btn_business
					.setBackgroundResource(R.drawable.btn_map_loc_tab_business);
		} else if (imageView == btn_business) {
			btn_keyword_search
					.setBackgroundResource(R.drawable.btn_map_loc_tab_search);
			btn_map.setBackgroundResource(R.drawable.btn_map_loc_tab_map);
			btn_business
					.setBackgroundResource(R.drawable.btn_map_loc_tab_business_press);
		}
	}



	private void hideKeyBoard(EditText et) {
		InputMethodManager m = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m != null) {
			m.hideSoftInputFromWindow(poiKeyWord.getWindowToken(), 0);
		}
	}

	/**
	 * True while pages remain, e.g. pageNum 2 with mAllPage 3. MyPoisAdapter relies on it to add
	 * the footer row.
	 */
	public boolean hasNextPage() {
		return pageNum < mAllPage;
	}

	/**
	 * Starts a first-page keyword search. A blank keyword instead clears the box and calls goBack,
	 * which leaves the keyword panel.
	 */
	private void getPoiObjectsFromNet() {
		searchKeyword = poiKeyWord.getText().toString().trim();
		if (Tools.isNull(searchKeyword)) {
			poiKeyWord.clearFocus();
			poiKeyWord.setText("");
			poiSearchBtn.setVisibility(View.GONE);
			goBack();
			return;
		} else {
			showProgressDialog(mContext.getString(R.string.uploading));
			pageNum = 1;
			// Uses the city from the last reverse geocode when it has one, and otherwise the city
			// of the location in use.
			if (inverseDetail != null && !Tools.isNull(inverseDetail.getCity())) {
				searchCity = inverseDetail.getCity();
			} else {
				searchCity = virtualCity;
			}
			// Both branches end at 1E5 scale: a real fix of 31.2304 gives 3123040, and a picked
			// point of 31230400 microdegrees divided by 10 gives the same value. Without a picked
			// point, a real fix must exist, because getMyLocation is dereferenced directly.
			GeoPoint usePoint = mMLocOverlay.getSimLoc();
			if (usePoint == null) {
				lat = (int) (mActivityInterface.getMyLocation()
						.getLatitude() * 100000);
				lon = (int) (mActivityInterface.getMyLocation()
						.getLongitude() * 100000);
			} else {
				lat = usePoint.getLatitudeE6() / 10;
				lon = usePoint.getLongitudeE6() / 10;
			}
			mPoiSearcher.searchPoiByKeyword(searchKeyword, searchCity, lat, lon,
					pageNum, pageSize, "0");
			poiIsSearching = true;
		}
	}

	/**
	 * Requests the next page with the stored keyword, city and coordinates and shows the footer
	 * spinner. It does nothing on the last page or while a request is out.
	 */
	private void getPoiObjectsNextPage() {
		if (this.hasNextPage() && !poiIsSearching) {
			mPb_list_footer.setVisibility(View.VISIBLE);
			mBtn_list_footer.setText("正在努力加载");
			mPb_list_footer.setImageResource(R.drawable.ic_footer_bg);
			mPb_list_footer.start();
			pageNum++;
			mPoiSearcher.searchPoiByKeyword(searchKeyword, searchCity, lat, lon,
					pageNum, pageSize, "0");
			poiIsSearching = true;
		}
	}

	/**
	 * Handles a point picked on the map, which becomes the simulated location. The point is shown
	 * as latitude,longitude in microdegrees until reverse geocoding at 1E5 scale returns. Any
	 * earlier geocode request is cancelled first, so only the result for the latest pick arrives.
	 * A null point is ignored.
	 */
	public void onSimLocChanged(GeoPoint simLocPoint) {
		if (simLocPoint != null) {
			Configs.USE_SIM_LOC = true;
			simPoint = simLocPoint;
			mActivityInterface.setSimPoint(simLocPoint);
			mActivityInterface.setPoiInfo(simLocPoint.getLatitudeE6() + ","
					+ simLocPoint.getLongitudeE6());
			current_address.setText(mContext
					.getString(R.string.text_setting_address));
			poiName.setText(mContext
					.getString(R.string.text_inverse_address_posting));
			if (inverseGeocodeSearcher != null) {
				inverseGeocodeSearcher.cancel();
			}
			// The result comes back through onResult with flag 201.
			inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(mContext);
			inverseGeocodeSearcher.setOnResultListener(this);
			inverseGeocodeSearcher.getInverseGeocding(simLocPoint
					.getLatitudeE6() / 10, simLocPoint.getLongitudeE6() / 10);
			isGeocodeSearcher = true;
			setSelectBusinessPosition(-1);
		}

	}

	/**
	 * Forwards a new real fix to the handler as message 3.
	 */
	public void onLocationChanged(Location location) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = location;
		mHandler.sendMessage(msg);
	}

	/**
	 * Shows this page's panel and hides the POI and route panels inside the shared root view.
	 */
	public void onAttachedToWindow(int fromViewId, int toViewId) {
		mTitleBar.setFromViewFlag(fromViewId);
		mRootView.setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.rl_map_myloc).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.rl_map_pois).setVisibility(View.GONE);
		mRootView.findViewById(R.id.rl_map_route).setVisibility(View.GONE);
		mActivityInterface.getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Runs after the page's animation. It makes sure the overlay is in the map's list, then posts
	 * message 0 to restore the markers, texts and lists.
	 */
	public void onAnimationEnd(Animation animation) {
		Configs.MAP_TO_MAIN = false;
		if (mMLocOverlay != null
				&& !mMapView.getOverlays().contains(mMLocOverlay)) {
			mMapView.getOverlays().add(mMLocOverlay);
			mMLocOverlay.setMapLocPage(this);
		} else if (mMLocOverlay == null
				&& !mMapView.getOverlays().contains(mMLocOverlay)) {
			Drawable poiPic = mContext.getResources()
					.getDrawable(R.drawable.icon);
			poiPic.setBounds(0, -poiPic.getIntrinsicHeight(), poiPic
					.getIntrinsicWidth(), 0);
			mMLocOverlay = MyLocOverlay.getInstance(mContext, poiPic, mMapView);
			mMapView.getOverlays().add(mMLocOverlay);
			mMLocOverlay.setMapLocPage(this);
		}
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Page id 2000, the same id that is passed to showAboutMapPrevious and removeEachView.
	 */
	public int getMyViewPosition() {
		return 2000;
	}

	public void onTitleBarClick(View v) {
		hideKeyBoard(poiKeyWord);
		goBack();
	}

	/**
	 * Steps back one level. The all-city list returns to the business list, the keyword panel
	 * returns to the tabs, and otherwise the page is left.
	 */
	public void goBack() {
		if (ll_all_city_list.isShown()) {
			mTitleBar.setTitle(mContext.getString(R.string.text_map_loc_title));
			ll_all_city_list.setVisibility(View.GONE);
			ll_tab_and_loc.setVisibility(View.VISIBLE);
			ll_business_list.setVisibility(View.VISIBLE);
			// The adapter is rebuilt so it reads the business item and selected row, which may
			// have changed.
			business_poi_list.setAdapter(new MyBusinessPoisAdapter(vBusinessInfos,mActivityInterface.getBusinessItemInfo()));
		} else if (ll_keyword_search.isShown()) {
			ll_tab_selected.setVisibility(View.VISIBLE);
			ll_my_loc.setVisibility(View.VISIBLE);
			ll_keyword_search.setVisibility(View.GONE);
			ll_keyword_list.setVisibility(View.GONE);
			letterListView.setVisibility(View.GONE);
			poiKeyWord.setText("");
			mapPoiList.removeAllViews();
		} else {
			// When leaving, the overlay is cleared and detached from the map before deciding which
			// simulated point the main map gets.
			mMLocOverlay.clean();
			mMLocOverlay.destroyItem();
			mMLocOverlay.setSimLocShow(true);
			mMapView.getOverlays().remove(mMLocOverlay);
			if (Configs.USE_SIM_LOC) {
				ItemInfo mCityItem = mActivityInterface.getBusinessItemInfo();
				// A pending city switch turns the city's coordinates into simPoint.
				if (isSwitchCity && mCityItem != null) {
					String lng = mCityItem.get("lng");
					String lat = mCityItem.get("lat");
					String city = mCityItem.get("city");
					mActivityInterface.setPoiInfo(city);
					mActivityInterface.setLastCity(city);
					simPoint = new GeoPoint((int) (Double.parseDouble(lat) * 1E6),
							(int) (Double.parseDouble(lng) * 1E6));
				}
				isSwitchCity = false;
				// This is a reference comparison, so any point created on this page counts as new;
				// it sets MAP_TO_MAIN and passes true. Otherwise the point from opening time is
				// restored and false is passed.
				if (simPoint != null && simPoint != lastSimPoint) {
					mActivityInterface.setSimPoint(simPoint);
					Configs.MAP_TO_MAIN = true;
					mActivityInterface.showAboutMapPrevious(
							2000, MapLocPage.this,
							4, MAnimation.map_in, 0, -1,
							true);
				} else {
					mActivityInterface.setSimPoint(lastSimPoint);
					mActivityInterface.showAboutMapPrevious(
							2000, MapLocPage.this,
							4, MAnimation.map_in, 0, -1,
							false);
				}
			} else {
				// With a real location in use, both branches pass true; MAP_TO_MAIN is set only
				// when a simulated point existed when the page opened.
				if (lastSimPoint == null) {
					mActivityInterface.showAboutMapPrevious(
							2000, MapLocPage.this,
							4, MAnimation.map_in, 0, -1,
							true);
				} else {
					Configs.MAP_TO_MAIN = true;
					mActivityInterface.showAboutMapPrevious(
							2000, MapLocPage.this,
							4, MAnimation.map_in, 0, -1,
							true);
				}

			}
			// Drops any pending reset first, so exactly one message 8 runs 400 ms later.
			mHandler.removeMessages(8);
			mHandler.sendEmptyMessageDelayed(8, 400);
			mGuardView.stopScan();
			Configs.CHANGE_LOC = false;
			ll_tab_and_loc.setVisibility(View.GONE);
			mActivityInterface.removeEachView(2000);
		}
	}

	/**
	 * Consumes every key; only back triggers an action.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return true;
	}

	/**
	 * Detaches the overlay, closes the dialog and removes the letter bubble window; a failure to
	 * remove the bubble, e.g. when it was never added, is swallowed.
	 */
	public void onDestroy() {
		super.onDestroy();
		mMLocOverlay.clean();
		mMapView.getOverlays().remove(mMLocOverlay);
		stopProgressDialog();
		try {
			windowManager.removeView(overlay);
		} catch (Exception e) {
		}
	}

	public void onDetachedFromWindow(int toViewFlag) {
		mMLocOverlay.clean();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_map:
			showTabSelected(btn_map);
			ll_my_loc.setVisibility(View.VISIBLE);
			ll_business_list.setVisibility(View.GONE);
			letterListView.setVisibility(View.GONE);
			// Leaving the business tab applies a pending city switch.
			setBusinessToOthers();
			break;
		case R.id.btn_business:
			showTabSelected(btn_business);
			Vector<ItemInfo> businessLists = mActivityInterface
					.getBusinessList();
			// A cached list replaces the local one. Only an empty list triggers a fetch, and
			// onSearchResponse then shows the list.
			if (businessLists != null && businessLists.size() > 0) {
				vBusinessInfos = businessLists;
			}
			if (vBusinessInfos != null && vBusinessInfos.size() == 0) {
				showProgressDialog(mContext.getString(R.string.uploading));
				if (currSearchKey == 0) {
					currSearchKey = Tools.getRandom();
				}
				Location location = mActivityInterface.getMyLocation();
				// Without a fix, the dialog is closed and a toast is shown; nothing is fetched.
				if (location == null) {
					stopProgressDialog();
					Toast.makeText(mContext, "正在定位中...", Toast.LENGTH_SHORT).show();
					break;
				}
				double lng = location.getLongitude();
				double lat = location.getLatitude();
				String city = mActivityInterface.getCurrentCity();
				mSearcher
						.searchBusinessByCity("", city, lng, lat, currSearchKey);
			} else {
				ll_my_loc.setVisibility(View.GONE);
				letterListView.setVisibility(View.VISIBLE);
				ll_business_list.setVisibility(View.VISIBLE);
				business_poi_list.setSelection(0);
			}
			break;
		case R.id.btn_keyword_search:
			// A pending city switch is applied first, which sets virtualCity, so the keyword
			// search runs in that city.
			if (Configs.USE_SIM_LOC) {
				setBusinessToOthers();
			}
			showTabSelected(btn_map);
			ll_tab_selected.setVisibility(View.GONE);
			ll_my_loc.setVisibility(View.GONE);
			ll_keyword_search.setVisibility(View.VISIBLE);
			ll_keyword_list.setVisibility(View.VISIBLE);
			letterListView.setVisibility(View.GONE);
			ll_business_list.setVisibility(View.GONE);
			ll_all_city_list.setVisibility(View.GONE);
			poiKeyWord.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) poiKeyWord
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(poiKeyWord, 0);
			mActivityInterface
					.getActivity()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			break;
		case R.id.btn_del_search:
			poiKeyWord.setText("");
			mapPoiList.removeAllViews();
			break;
		case R.id.btn_map_search:
			hideKeyBoard(poiKeyWord);
			// Drops a queued search so that repeated taps start only one.
			mHandler.removeMessages(4);
			mHandler.sendEmptyMessage(4);
			break;
		case R.id.map_toast:
			Tools.checkFirstUse("SHARED_MARK_MAP_FIRST", mContext, true);
			map_toast_text.setVisibility(View.GONE);
			map_toast.setVisibility(View.GONE);
			break;
		case R.id.btn_use_myloc:
			Location loc = mActivityInterface.getMyLocation();
			// A latitude or longitude of exactly 0.0 counts as no fix yet.
			if (loc == null || loc.getLatitude() == 0.0 || loc.getLongitude() == 0.0) {
				Toast.makeText(mContext, "正在定位中...", Toast.LENGTH_SHORT).show();
				break;
			}
			Configs.USE_SIM_LOC = false;
			inverseDetail = null;
			virtualCity = mActivityInterface.getCurrentCity();
			GeoPoint geoPoint = new GeoPoint((int) (loc.getLatitude() * 1E6),
					(int) (loc.getLongitude() * 1E6));
			// Without a picked point the map simply recenters. Otherwise the guard markers are
			// dropped, the trail view animates from the old simulated point to the real fix, and
			// the picked marker is removed.
			if (mMLocOverlay.getSimLoc() == null) {
				mMapView.getController().animateTo(geoPoint);
			} else {
				if (mActivityInterface.getSimPoint() != null) {
					mMLocOverlay.setSimLocShow(false);
					mGuardView.setSimGeoPoint(null);
					mGuardView.setSimLocPoint(null);
					mActivityInterface.setPoiInfo(mActivityInterface
							.getCurrentAddress());
					mTrailView.setSimGeoPoint(mActivityInterface.getSimPoint());
					mTrailView.setTmpSimGeoPoint(geoPoint);
					mTrailView.startAnimation();
				}
				mMLocOverlay.onSimLocationChanged(geoPoint);
				mMLocOverlay.removeSimLocOverlay(true);
				mMapView.getController().animateTo(geoPoint);
			}
			// Cancels any in-flight geocode so that a late result does not replace the real
			// address.
			if (inverseGeocodeSearcher != null) {
				inverseGeocodeSearcher.cancel();
			}
			poiName.setText(mActivityInterface.getCurrentAddress());
			current_address.setText(mContext
					.getString(R.string.text_current_address));
			isGeocodeSearcher = false;
			simPoint = null;
			setSelectBusinessPosition(-1);
			break;
		case R.id.btn_home:
			hideKeyBoard(poiKeyWord);
			if (Configs.CHANGE_LOC) {
				goBack();
			} else {
				goBack();
			}
			break;
		}
	}

	/**
	 * Receives reverse-geocode results (flag 201) and keyword results (flag 1). For keywords, an
	 * empty or missing result with state 200 means no matches (message 6), and any other state
	 * means a failed request (message 7).
	 */
	public void onResult(Object result, int flag, int state) {
		switch (flag) {
		// inverse geocoding result
		case 201:
			isGeocodeSearcher = false;
			if (result != null) {
				// A result without a POI city is reported as a failure, but it is still kept in
				// inverseDetail.
				inverseDetail = (InverseGecodeObject) result;
				String city = inverseDetail.getPoiCity();
				if (!Tools.isNull(city)) {
					mHandler
							.removeMessages(1);
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.removeMessages(2);
					mHandler.sendEmptyMessage(2);
				}
			}
			break;
		// keyword search result
		case 1:
			stopProgressDialog();
			poiIsSearching = false;
			if (result != null) {
				if (result instanceof ArrayList<?>) {
					ArrayList<POIObject> mPoiObjects = (ArrayList<POIObject>) result;
					if (pageNum == 1) {
						if (mPoiObjects != null && mPoiObjects.size() > 0) {
							// The total count is read from the first object, and pages round up:
							// 23 results at 10 per page give 2 pages, plus 1 for the remainder of
							// 3, so 3 pages.
							int allCount = mPoiObjects.get(0).getTotalCount();
							mAllPage = allCount / pageSize;
							if (allCount % pageSize != 0) {
								mAllPage++;
							}
							Message msg = new Message();
							msg.what = 5;
							msg.arg1 = 1;
							msg.obj = mPoiObjects;
							mHandler.sendMessage(msg);
							// Later pages are appended to the adapter's list, which addData then
							// publishes as mAllObjects.
							mAllObjects = mPoiObjects;
						} else {
							if (state == 200) {
								mHandler
										.sendEmptyMessage(6);
							} else {
								mHandler
										.sendEmptyMessage(7);
							}
						}
					} else {
						if (mPoiObjects != null && mPoiObjects.size() > 0) {
							Message msg = new Message();
							msg.what = 5;
							msg.arg1 = 2;
							msg.obj = mPoiObjects;
							mHandler.sendMessage(msg);
						} else {
							if (state == 200) {
								mHandler
										.sendEmptyMessage(6);
							} else {
								mHandler
										.sendEmptyMessage(7);
							}
						}
					}
				} else {
					if (state == 200) {
						mHandler
								.sendEmptyMessage(6);
					} else {
						mHandler
								.sendEmptyMessage(7);
					}
				}
			} else {
				if (state == 200) {
					mHandler
							.sendEmptyMessage(6);
				} else {
					mHandler
							.sendEmptyMessage(7);
				}
			}
			break;
		default:
			break;
		}
	}

	public void onSearchCancel(boolean b) {
	}

	/**
	 * Closes the dialog only for the two request types handled here and only for the current key.
	 */
	public void onSearchFail(SearchResult sr, int searchKey, boolean mNetState) {
		if (sr != null && searchKey == currSearchKey) {
			switch (sr.getType()) {
			// business areas of a city
			case Searcher.TYPE_CITY_BUSINESS_INFO:
				stopProgressDialog();
				break;
			// all cities
			case Searcher.TYPE_ALL_CITY_INFO:
				stopProgressDialog();
				break;
			}
		}
	}

	/**
	 * Responses carrying another key, and null results, are ignored.
	 */
	public void onSearchResponse(SearchResult sr, int searchKey) {
		if (sr != null && searchKey == currSearchKey) {
			switch (sr.getType()) {
			// business areas of a city
			case Searcher.TYPE_CITY_BUSINESS_INFO:
				// The list is cached in the ActivityInterface even when it is empty; an empty list
				// only closes the dialog and keeps the current panel.
				Vector<ItemInfo> vInfos = sr.getResults();
				vBusinessInfos = vInfos;
				mActivityInterface.setBusinessList(vBusinessInfos);
				if (vInfos == null || vInfos.size() == 0) {
					stopProgressDialog();
				} else {
					business_poi_list.setAdapter(new MyBusinessPoisAdapter(
							vInfos, mActivityInterface.getBusinessItemInfo()));
					mTitleBar.setTitle(mContext
							.getString(R.string.text_map_loc_title));
					ll_tab_and_loc.setVisibility(View.VISIBLE);
					letterListView.setVisibility(View.VISIBLE);
					ll_business_list.setVisibility(View.VISIBLE);
					ll_all_city_list.setVisibility(View.GONE);
					ll_my_loc.setVisibility(View.GONE);
					stopProgressDialog();
				}
				break;
			// all cities
			case Searcher.TYPE_ALL_CITY_INFO:
				Vector<ItemInfo> vInfos2 = sr.getResults();
				// vAllCityInfos must keep the same order as the adapter, because the click
				// listener indexes it by row position.
				vAllCityInfos = vInfos2;
				all_city_list.setAdapter(new MyAllCitysAdapter(vInfos2));
				mTitleBar.setTitle(mContext
						.getString(R.string.text_map_loc_switch_city_title));
				ll_tab_and_loc.setVisibility(View.GONE);
				ll_business_list.setVisibility(View.GONE);
				ll_all_city_list.setVisibility(View.VISIBLE);
				letterListView.setVisibility(View.VISIBLE);
				stopProgressDialog();
				break;
			}
		}
	}

	/**
	 * Lists all cities, drawing rows that have an index value as letter headers. The constructor
	 * copies the given items, so the argument must be non-null, and it resets listSelect.
	 */
	private class MyAllCitysAdapter extends MListViewAdapter implements
			View.OnClickListener {

		class ViewHolder {
			TextView poiName;
			ImageView img_business_icon;
		}

		private Vector<ItemInfo> vInfos;

		public MyAllCitysAdapter(Vector<ItemInfo> infos) {
			listSelect = new HashMap<String, Integer>();
			if (vInfos == null) {
				vInfos = new Vector<ItemInfo>();
			}
			if (vInfos != null) {
				vInfos.addAll(infos);
			}

		}

		@Override
		public int getCount() {
			return vInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Headers (non-empty index) and plain city rows use separate view types, so a recycled
		 * header, with its styling, is never rebound as a plain row.
		 */
		public int getItemViewType(int position) {
			String index = vInfos.get(position).get("index");
			return index == null || index.equalsIgnoreCase("") ? 0 : 1;
		}

		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.layout_business_current_city_poi_list_item,
						null);
				holder = new ViewHolder();
				holder.poiName = (TextView) convertView
						.findViewById(R.id.business_poi_name);
				holder.img_business_icon = (ImageView) convertView
						.findViewById(R.id.img_business_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ItemInfo item = vInfos.get(position);
			holder.poiName.setText(item.getString("city"));
			holder.poiName.setTextAppearance(mContext,
					R.style.textAppearanceMedium);
			holder.img_business_icon.setVisibility(View.INVISIBLE);
			String index = item.get("index");
			if (index == null || index.equalsIgnoreCase("")) {
			} else {
				// letter header row
				convertView
						.setBackgroundResource(R.drawable.list_item_bg_pressed);
				holder.poiName.setTextColor(mContext.getResources().getColor(
						R.color.text_letter_color));
				holder.poiName.setPadding(5, 2, 2, 2);
				holder.img_business_icon.setVisibility(View.GONE);
				// The hot-city header is registered under # and every other header under its
				// upper-cased index letter.
				if(index.equalsIgnoreCase("cityHot")){
					listSelect.put("#", position);
				}else {
					listSelect.put(index.toUpperCase(), position);
				}
			}
			convertView.setId(position);
			return convertView;
		}

		public void onClick(View v) {

		}

	}

	/**
	 * Shows a label row, then the city row with a switch icon, then the business areas of that
	 * city, some of which are letter headers. mCityItem is the stored business item; while it is
	 * null the current city is shown, and the item is looked up again during binding.
	 */
	private class MyBusinessPoisAdapter extends MListViewAdapter implements
			View.OnClickListener {
		private Vector<ItemInfo> vInfos;
		private ItemInfo mCityItem;

		public MyBusinessPoisAdapter(Vector<ItemInfo> infos, ItemInfo item) {
			listSelect = new HashMap<String, Integer>();
			mCityItem = item;
			if (vInfos == null) {
				vInfos = new Vector<ItemInfo>();
			}
			if (vInfos != null) {
				vInfos.addAll(infos);
			}
		}

		// two extra rows on top: the header and the city switcher
		@Override
		public int getCount() {
			// An empty list gives no rows at all, not even the top two; e.g. 5 areas give 7 rows.
			return vInfos.size() == 0 ? 0 : vInfos.size() + 2;

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView poiName;
			ImageView img_business_icon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.layout_business_current_city_poi_list_item,
						null);
				holder = new ViewHolder();
				holder.poiName = (TextView) convertView
						.findViewById(R.id.business_poi_name);
				holder.img_business_icon = (ImageView) convertView
						.findViewById(R.id.img_business_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.poiName.setPadding(0, 0, 0, 0);
			if (position == 0) {
				// Position 0 is registered under # so that letter scrolls to the top.
				listSelect.put("#", position);
				if (mCityItem == null) {
					holder.poiName.setText("当前城市");
				} else {
					holder.poiName.setText("已选择的城市");
				}
				holder.poiName.setTextAppearance(mContext,
						R.style.textAppearanceMedium);
				holder.img_business_icon.setVisibility(View.GONE);
				convertView
						.setBackgroundResource(R.drawable.list_item_bg_pressed);
			} else if (position == 1) {
				if (mCityItem == null) {
					holder.poiName.setText(mActivityInterface.getCurrentCity());
				} else {
					holder.poiName.setText(mCityItem.getString("city"));
				}
				holder.poiName.setTextAppearance(mContext,
						R.style.textAppearanceLarge);
				holder.img_business_icon.setVisibility(View.VISIBLE);
				holder.img_business_icon
						.setBackgroundResource(R.drawable.btn_map_loc_switch_city);
				convertView
						.setBackgroundResource(R.drawable.map_search_results_bg);
			} else {
				// Area rows are offset by the two top rows.
				ItemInfo item = vInfos.get(position - 2);
				holder.poiName.setText(item.getString("name"));
				holder.poiName.setTextAppearance(mContext,
						R.style.textAppearanceMedium);
				holder.img_business_icon.setVisibility(View.INVISIBLE);
				convertView
						.setBackgroundResource(R.drawable.map_search_results_bg);
				String index = item.get("index");
				if (index == null || index.equalsIgnoreCase("")) {
				} else {
					// Header letters map to the list position including the offset, which is what
					// setSelection expects.
					listSelect.put(index.toUpperCase(), position);
					holder.poiName.setTextColor(mContext.getResources()
							.getColor(R.color.text_letter_color));
					holder.poiName.setPadding(5, 2, 2, 2);
					holder.img_business_icon.setVisibility(View.GONE);
					convertView
							.setBackgroundResource(R.drawable.list_item_bg_pressed);
				}
				if (mCityItem == null) {
					mCityItem = mActivityInterface.getBusinessItemInfo();
				}
				// selectPosition holds the list position written by setSelectBusinessPosition, and
				// -1 matches no row. The icon of the matching row becomes mSelectView.
				if (mCityItem != null
						&& mCityItem.get("selectPosition") != null
						&& Integer.valueOf(mCityItem.get("selectPosition")) == position) {
					holder.img_business_icon
							.setBackgroundResource(R.drawable.btn_business_select_bg);
					holder.img_business_icon.setVisibility(View.VISIBLE);
					mSelectView = holder.img_business_icon;
				}
			}
			convertView.setId(position);
			return convertView;
		}

		public void onClick(View v) {
		}

	}

	/**
	 * Keyword results, with a load-more footer as the last row while hasNextPage is true.
	 */
	private class MyPoisAdapter extends MListViewAdapter implements
			View.OnClickListener {

		private ArrayList<POIObject> poiObjects;

		public MyPoisAdapter(ArrayList<POIObject> pois) {
			if (poiObjects == null) {
				poiObjects = new ArrayList<POIObject>();
			}
			if (poiObjects != null) {
				poiObjects.addAll(pois);
			}
		}

		/**
		 * Appends a later page and makes mAllObjects the adapter's list, so click positions index
		 * the combined results.
		 */
		public void addData(ArrayList<POIObject> infos) {
			if (poiObjects == null) {
				poiObjects = new ArrayList<POIObject>();
			}
			poiObjects.addAll(infos);
			mAllObjects = this.poiObjects;
		}

		// one extra footer row when more pages are available
		@Override
		public int getCount() {
			if (poiObjects == null || poiObjects.isEmpty()) {
				return 0;
			}
			return MapLocPage.this.hasNextPage() ? poiObjects.size() + 1
					: poiObjects.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isOnBottomInvisible(int position) {
			return super.isOnBottomInvisible(position);
		}

		class ViewHolder {
			TextView poiName;
			TextView poiAddress;

		}

		/**
		 * The footer row is disabled for item clicks; its layout has its own click listener
		 * instead.
		 */
		public boolean isEnabled(int position) {
			return MapLocPage.this.hasNextPage() ? position == getCount() - 1 ? false
					: super.isEnabled(position)
					: true;
		}

		/**
		 * The footer has its own view type, so it is never recycled as a POI row.
		 */
		public int getItemViewType(int position) {
			return MapLocPage.this.hasNextPage() && position == getCount() - 1 ? 1
					: 0;
		}

		public int getViewTypeCount() {
			return MapLocPage.this.hasNextPage() ? 2 : 1;
		}

		/**
		 * Binds a POI row, or the footer when at the last position with pages left. The name and
		 * address are set only when non-null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (!MapLocPage.this.hasNextPage() || position != getCount() - 1) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.layout_search_poi_list_item, null);
					holder = new ViewHolder();
					holder.poiName = (TextView) convertView
							.findViewById(R.id.poi_name);
					holder.poiAddress = (TextView) convertView
							.findViewById(R.id.poi_address);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (poiObjects.get(position).getName() != null) {
					holder.poiName.setText(poiObjects.get(position).getName());
				}
				if (poiObjects.get(position).getAddress() != null) {
					holder.poiAddress.setText(poiObjects.get(position)
							.getAddress());
				}
				convertView.setId(position);
			} else {
				// The footer is inflated once per new view, and its spinner and text are published
				// to mPb_list_footer and mBtn_list_footer so the handler and the next-page code
				// can update them. A recycled footer view is returned unchanged.
				if (convertView == null) {
					new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.layout_list_footer, null);
					TextView btn_list_footer = (TextView) convertView
							.findViewById(R.id.btn_list_footer);
					MProgressView pb_list_footer = (MProgressView) convertView
							.findViewById(R.id.pb_list_footer);
					LinearLayout ll_list_footer = (LinearLayout) convertView
							.findViewById(R.id.ll_list_footer);
					mPb_list_footer = pb_list_footer;
					mBtn_list_footer = btn_list_footer;
					pb_list_footer.stop();
					ll_list_footer.setOnClickListener(this);
				}

			}
			return convertView;
		}

		/**
		 * Both footer ids lead to the next-page request, which itself guards against duplicate
		 * requests.
		 */
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ll_list_footer:
			case R.id.btn_list_footer:
				MapLocPage.this.getPoiObjectsNextPage();
				break;
			}
		}

	}

	/**
	 * Choosing a city row (one with no index) stores it as the business item, turns on USE_SIM_LOC
	 * and fetches that city's areas. isSwitchCity then marks the switch as pending until the user
	 * leaves the tab or picks a location. Header rows are ignored.
	 */
	private class onAllCityClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (currSearchKey == 0) {
				currSearchKey = Tools.getRandom();
			}
			ItemInfo item = vAllCityInfos.get(position);
			if (item != null) {
				if (item.get("index") == null) {
					showProgressDialog(mContext.getString(R.string.uploading));
					Configs.USE_SIM_LOC=true;
					mActivityInterface.setBusinessItemInfo(item);
					double lng = Double.parseDouble(item.get("lng"));
					double lat = Double.parseDouble(item.get("lat"));
					String city = item.get("city");
					String cityCode = item.get("citycode");
					mSearcher.searchBusinessByCity(cityCode, city, lng, lat, currSearchKey);
					isSwitchCity = true;
				}
			}

		}
	}
	/**
	 * Position 1 is the city row and opens the all-city list; positions above 1 are areas, offset
	 * by 2 into vBusinessInfos.
	 */
	private class onBusinessItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 1) {
				if (currSearchKey == 0) {
					currSearchKey = Tools.getRandom();
				}
				mSearcher.searchAllCity(currSearchKey);
				showProgressDialog(mContext.getString(R.string.uploading));
			}
			if (position > 1) {
				if (vBusinessInfos != null && vBusinessInfos.size() > 0) {
					ItemInfo item = vBusinessInfos.get(position - 2);
					if (item != null) {
						// A non-header area becomes the simulated point with the display text city
						// plus area name, and the page returns to the main map with MAP_TO_MAIN
						// set.
						if (item.get("index") == null) {
							Configs.CHANGE_LOC = false;
							Configs.USE_SIM_LOC = true;
							String lng = item.get("lng");
							String lat = item.get("lat");
							String city = getVirtualBusinessCity();
							simPoint = new GeoPoint((int) (Double
									.parseDouble(lat) * 1E6), (int) (Double
									.parseDouble(lng) * 1E6));
							mActivityInterface.setSimPoint(simPoint);
							if (!Tools.isNull(city)) {
								mActivityInterface.setLastCity(city);
							}
							if (!Tools.isNull(item.get("name"))) {
								if (Tools.isNull(city)) {
									mActivityInterface.setPoiInfo(item
											.get("name"));
								} else {
									mActivityInterface.setPoiInfo(city
											+ item.get("name"));
								}
							}
							// Stores the list position so the icon is drawn on this row the next
							// time the adapter binds.
							setSelectBusinessPosition(position);
							inverseDetail = null;
							if (isSwitchCity) {
								isSwitchCity = false;
							}
							Configs.MAP_TO_MAIN = true;
							mActivityInterface.showAboutMapPrevious(
									2000,
									MapLocPage.this, 4,
									MAnimation.map_in, 0, -1, true);
							// Moves the selection icon at once: the previous row's icon is hidden
							// and this row's icon becomes mSelectView.
							ImageView img_business_icon = (ImageView) view
									.findViewById(R.id.img_business_icon);
							img_business_icon
									.setBackgroundResource(R.drawable.btn_business_select_bg);
							if (mSelectView != null) {
								mSelectView.setVisibility(View.INVISIBLE);
							}
							img_business_icon.setVisibility(View.VISIBLE);
							mSelectView = img_business_icon;
						}
					}
				}
			}
		}

	}

	/**
	 * Picking a keyword result makes it the simulated location and returns to the main map, then
	 * resets the keyword panel.
	 */
	private class onkeyWordSearchListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Configs.CHANGE_LOC = false;
			Configs.USE_SIM_LOC = true;
			hideKeyBoard(poiKeyWord);
			// The position indexes mAllObjects directly, which holds every loaded page in list
			// order.
			if (mAllObjects.get(position) != null) {
				// Result coordinates are at 1E5 scale; multiplying by 10 gives microdegrees, e.g.
				// 3123040 becomes 31230400.
				simPoint = new GeoPoint(
						mAllObjects.get(position).getLat() * 10,
						mAllObjects.get(position).getLon() * 10);
				mActivityInterface.setSimPoint(simPoint);
				if (!Tools.isNull(searchCity)) {
					mActivityInterface.setLastCity(searchCity);
				}
				if (!Tools.isNull(mAllObjects.get(position).getName())) {
					if (Tools.isNull(searchCity)) {
						mActivityInterface.setPoiInfo(mAllObjects.get(position)
								.getName());
					} else {
						mActivityInterface.setPoiInfo(searchCity
								+ mAllObjects.get(position).getName());
					}
				}
			}

			setSelectBusinessPosition(-1);
			if (isSwitchCity) {
				isSwitchCity = false;
			}
			Configs.MAP_TO_MAIN = true;
			mActivityInterface.showAboutMapPrevious(2000,
					MapLocPage.this, 4,
					MAnimation.map_in, 0, -1, true);
			ll_my_loc.setVisibility(View.VISIBLE);
			ll_tab_and_loc.setVisibility(View.VISIBLE);
			ll_tab_selected.setVisibility(View.VISIBLE);
			ll_keyword_search.setVisibility(View.GONE);
			letterListView.setVisibility(View.GONE);
			ll_keyword_list.setVisibility(View.GONE);
			mapPoiList.removeAllViews();
			poiKeyWord.setText("");
			// Cleared only after setSimPoint has already received the point.
			simPoint = null;

		}

	}

	/**
	 * Scrolls whichever list is visible to the header of the touched letter and shows that letter
	 * in the floating bubble; letters not yet in listSelect are ignored.
	 */
	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			int position = 0;
			try {
				if (listSelect != null && listSelect.containsKey(s)) {
					position = listSelect.get(s);
				}else {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (s != null) {
				if (ll_all_city_list.getVisibility() == View.VISIBLE) {
					all_city_list.setSelection(position);
				}
				if (ll_business_list.getVisibility() == View.VISIBLE) {
					business_poi_list.setSelection(position);
				}
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first means the bubble disappears 1 s after the last
				// touch rather than the first.
				mHandler.removeCallbacks(overlayThread);
				mHandler.postDelayed(overlayThread, 1000);
			}
		}
	}

	/**
	 * Hides the letter bubble; it is posted on mHandler, not started as a thread.
	 */
	private class OverlayThread implements Runnable {

		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the search button only while the box has focus; the text is cleared both when focus is
	 * gained and when it is lost.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			poiSearchBtn.setVisibility(View.VISIBLE);
			((EditText)v).setText("");
		} else {
			poiSearchBtn.setVisibility(View.GONE);
			((EditText)v).setText("");
		}
	}


	/**
	 * With text present, the search button shows the search image and the delete button appears.
	 * With empty text, the button shows the cancel image and the delete button hides, and a search
	 * with a blank keyword goes back through getPoiObjectsFromNet.
	 */
	private class MyWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			if (!Tools.isNull(poiKeyWord.getText().toString())) {
				mDelSearch.setVisibility(View.VISIBLE);
				poiSearchBtn.setVisibility(View.VISIBLE);
				poiSearchBtn.setBackgroundResource(R.drawable.btn_appcenter_search);
			} else {
				poiSearchBtn.setVisibility(View.VISIBLE);
				poiSearchBtn.setBackgroundResource(R.drawable.btn_appcenter_cancle);
				mDelSearch.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
