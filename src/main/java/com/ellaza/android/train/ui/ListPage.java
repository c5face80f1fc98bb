/*
 * Shows a paged list of points of interest for the current channel, with a direction arrow on each
 * row that turns with the device compass. Searches start through searchPoiData once a usable
 * location exists, triggered by handler messages 16 and 17, by the location popup or by the
 * empty-list back button. The Searcher reports back through onSearchResponse and onSearchFail: a
 * first page replaces the adapter and a next page is appended, with the footer row requesting more
 * pages. Sensor readings set the shared degreeDiff, and handler message 1 re-rotates the visible
 * arrows. Location changes arrive as message 15, which clears the waiting dialog and runs any
 * search held back by isLocLoading.
 */
package com.ellaza.android.train.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.MainActivity;
import com.ellaza.android.train.R;
import com.ellaza.android.train.TitleBar;
import com.ellaza.android.train.common.ImageCache;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchResult;
import com.ellaza.android.train.common.Searcher;
import com.ellaza.android.train.tools.Tools;
import com.ellaza.android.widget.MListView;
import com.ellaza.android.widget.MListViewAdapter;
import com.ellaza.android.widget.MProgressView;

import java.util.Vector;

public class ListPage extends BasePage implements AdapterView.OnItemClickListener,View.OnClickListener,Searcher.OnSearchListener{

	/**
	 * Compass part of every arrow angle: 360 minus (azimuth plus azimuthOffset) mod 360, set in
	 * onSensorChanged and added to each row's own bearing by handler message 1.
	 */
	private float degreeDiff = 0;
	/**
	 * Replaced by onAttachedToWindow; onTitleBarClick checks it against 4003 to choose how the map
	 * page is opened.
	 */
	private int mFromPageFlag = 3;
	/**
	 * Results of the latest first-page search or failure; onItemClick and goToMap index into it by
	 * list position.
	 */
	private Vector<ItemInfo> vInfos;
	public int mPosition = -1;
	/**
	 * Last sensor values: index 0 is read as the azimuth and index 2 is compared against plus or
	 * minus 30 to switch azimuthOffset.
	 */
	private float[] sensorDegree;
	public boolean separated = false;
	private LayoutInflater mInflater;
	private TitleBar mTitleBar;
	private ImageCache mImageCache;
	private Searcher mSearcher;
	private MListView list;
	ImageView btn_home;
	private LinearLayout title_right;
	private TextView main_current_address;
	private View ll_list_myloc;

	private Context mContext;
	private ActivityInterface mActivityInterface;
	private String mCategoryAlias="";
	/**
	 * Zero means no key yet; setSearchMoreRequest draws a random key on first use and keeps it for
	 * later pages, and onKeyDown resets it to 0.
	 */
	private int currSearchKey = 0;
	private View list_channel_404;
	private ImageView img_channel_back;
	private TextView my_loc;
	private MProgressView my_progress_dilog;
	TextView mBtn_list_footer;
	MProgressView mPb_list_footer;
	private boolean isLocLoading = false;//定位是否成功的loading
	/**
	 * Message codes: 1 re-rotates visible arrows, 2 enables compass updates, 15 shows a new
	 * address, 16 starts the search after the page animation or waits for a location, 17 starts
	 * the search.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Example: an arrow tagged 30, with degreeDiff 90 and row bearing 45, animates
				// from 30 to 135 and is re-tagged 135, so the next update starts where this one
				// ended.
				int firstIndex = list.getFirstVisiblePosition();
				int lastIndex = list.getLastVisiblePosition();
				for (int i = firstIndex; i <= lastIndex; i++) {
					// getChildAt takes the index among the visible children
					View view = list.getChildAt(i - firstIndex);
					if (null != view) {
						ImageView icon = (ImageView) view.findViewById(R.id.img_arrow);
						if (null != icon) {
							// The tag holds a Float written by getView and by this loop; rows
							// without an arrow view are skipped before getRotate is called.
							float degree = (Float) icon.getTag();
							float rotate = ((MyAdapter)list.getAdapter()).getRotate(i);
							RotateAnimation anim = new RotateAnimation(degree,
									degreeDiff + rotate, RotateAnimation.RELATIVE_TO_SELF,
									0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
							anim.setDuration(100);
							// Without fill-after the arrow would snap back to its unrotated image
							// when the 100 ms animation ends.
							anim.setFillAfter(true);
							icon.startAnimation(anim);
							icon.setTag(degreeDiff + rotate);
						}
					}
				}
				break;
			case 2:
				// Set one second after a non-empty first page arrives, so sensor updates only
				// start once rows and their bearings exist.
				canChangeAngle = true;
				break;
			case 15:
				// An empty address keeps the "locating" text. The dialog is always closed, and a
				// search that was held back waiting for a location runs now.
				String addr = (String) msg.obj;
				String myPlace = mContext.getString(R.string.location_ing);
				if (!TextUtils.isEmpty(addr)) {
					main_current_address.setText(mContext.getString(R.string.text_current_address));
					myPlace = addr;
				}
				my_loc.setText(myPlace);
				stopProgressDialog();
				if (isLocLoading) {
					isLocLoading = false;
					searchPoiData();
				}
				break;
			case 16:
				Location mLoc = mActivityInterface.getChangeLoc();
				// A latitude or longitude of exactly 0 counts as no location yet: the dialog is
				// shown and isLocLoading lets the next message 15 start the search.
				if (mLoc != null 
						&& mLoc.getLatitude() != 0 && mLoc.getLongitude() != 0) {
					searchPoiData();
					String showType = mActivityInterface.getShowType();
					// Opens dialog 33 on the activity only when the show type equals "showDialog",
					// ignoring case, after the search has been started.
					if (!Tools.isNull(showType) && showType.equalsIgnoreCase("showDialog")) {
						((MainActivity)mContext).showDialog(33);
					}
				} else {
					isLocLoading = true;
					showProgressDialog(mContext.getString(R.string.location_ing));
				}
				break;
			case 17:
				searchPoiData();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Gates onSensorChanged; stays false until a first page with at least one result has been
	 * shown for one second.
	 */
	private boolean canChangeAngle = false;
	/**
	 * Added to the azimuth before degreeDiff is derived. onSensorChanged switches it between 90
	 * and 270 only while it already holds one of those values.
	 */
	private int azimuthOffset = 0;
	/**
	 * Created lazily by showProgressDialog and set back to null by stopProgressDialog, so each new
	 * wait inflates fresh content.
	 */
	private LocCustomDialog progressDialog = null;

	/**
	 * Wires the views and listeners and creates the Searcher with this page as its listener. No
	 * search starts here; the first one follows the page animation through message 16.
	 */
	public ListPage(Context context, View contentView, ActivityInterface activityIf) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mActivityInterface = activityIf;
		mTitleBar = new TitleBar(context, contentView,this,activityIf);
		mImageCache = new ImageCache(context);
		mTitleBar.setImageCache(mImageCache);
		title_right=(LinearLayout) contentView.findViewById(R.id.title_right);
		mSearcher = new Searcher(context, this);
		mSearcher.setSearchParam(null,0,1,0,10,1,10);
		// Hands this Searcher to the activity interface as its main searcher.
		mActivityInterface.setMainSearcher(mSearcher);
		list=(MListView) contentView.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAllowFirstAnimate(false);
		btn_home=(ImageView) contentView.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		list_channel_404 = contentView.findViewById(R.id.list_channel_404);
		img_channel_back = (ImageView) list_channel_404.findViewById(R.id.img_channel_back);
		img_channel_back.setOnClickListener(this);
		main_current_address=(TextView) contentView.findViewById(R.id.main_current_address);
		my_loc=(TextView) contentView.findViewById(R.id.my_loc);
		my_loc.setOnClickListener(this);
		ll_list_myloc = contentView.findViewById(R.id.ll_list_myloc);
		ll_list_myloc.setOnClickListener(this);
		setBottomBar();
	}

	@Override
	public int getMyViewPosition() {
		return 4;
	}

	@Override
	public void onAttachedToWindow(int fromViewFlag,int fromLoc) {
		mFromPageFlag = fromViewFlag;
		mPosition = fromLoc;
		mTitleBar.setFromViewFlag(fromViewFlag,fromLoc);
	}

	@Override
	public void onDetachedFromWindow(int toViewFlag) {

	}

	@Override
	public void onDestroy() {
		// Image cache recycling runs on a separate thread, off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mImageCache.recycle();
			}
		}).start();
		mActivityInterface.removeAllKeys();
		mHandler.sendEmptyMessage(8);
		mHandler.sendEmptyMessage(9);
		if(mSearcher != null){
			// Closes any progress dialog the Searcher is still showing.
			mSearcher.hideProgressDialog();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The 20 ms delay lets the page finish settling before message 16 checks the location and
		// searches.
		mHandler.sendEmptyMessageDelayed(16, 20);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
         boolean useDefault = false;
		if(!mActivityInterface.isPageExits(4)){
			useDefault = true;
		}else{
			if(mSearcher != null){
				mSearcher.cancel();
	            mSearcher.cancelNetClone();
	        }
			currSearchKey = 0;
		}
		return useDefault;
	}

	@Override
	public int getFromPageFlag() {
		return mFromPageFlag;
	}

	@Override
	public void goToMap() {
		// Uses the position stored in the activity interface; vInfos must be loaded and hold that
		// index.
		int position = mActivityInterface.getPoiPosition();
		mActivityInterface.initEachView(2002);
		mActivityInterface.setItemInfo(vInfos.get(position));
		mActivityInterface.showPage(4001,
				 this,2002, position,
				 MAnimation.map_out,MAnimation.map_out);
	}

	/**
	 * Rows come from mInfos; when the Searcher reports another page, one extra footer row is added
	 * at the end.
	 */
	private class MyAdapter extends MListViewAdapter implements View.OnClickListener {

		private Vector<ItemInfo> mInfos;

		public MyAdapter(Context context, Vector<ItemInfo> infos) {
			this.mInfos = infos;
		}

		/**
		 * Appends a next page; the vector is created if the adapter was built with none.
		 */
		public void addData(Vector<ItemInfo> newInfos) {
			if (null == mInfos) {
				mInfos = new Vector<ItemInfo>();
			}
			mInfos.addAll(newInfos);
		}

		@Override
		public int getCount() {
			if (mInfos != null && !mInfos.isEmpty()) {
				list_channel_404.setVisibility(View.GONE);
				title_right.setVisibility(View.VISIBLE);
				return mSearcher.hasNextPage() ? mInfos.size() + 1 : mInfos.size();
			} else {
				list_channel_404.setVisibility(View.VISIBLE);
				title_right.setVisibility(View.INVISIBLE);
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public float getRotate(int position) {
			// Returns the bearing that getView stored in mDegree, so it reflects the last time
			// this row was bound.
			ItemInfo item = mInfos.get(position);
			return item.mDegree;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 is the footer and type 0 a result row; this matches the type count below.
			return mSearcher.hasNextPage()
					&& position == getCount() - 1 ? 1 : 0;
		}

		@Override
		public boolean isOnBottomInvisible(int position) {
			return super.isOnBottomInvisible(position);
		}

		@Override
		public int getViewTypeCount() {
			return mSearcher.hasNextPage() ? 2 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return !mSearcher.hasNextPage() ? true
					: position == getCount() - 1 ? false : super.isEnabled(position);
		}
		
		@Override
		public boolean isRefresh(int position) {
			return super.isRefresh(position);
		}

		@Override
		public void recycle(View view) {
			final MyImageView icon = (MyImageView) view
					.findViewById(R.id.img_title_icon);
			final MyImageView weiBoicon = (MyImageView) view
					.findViewById(R.id.img_content_icon);
			if (icon != null) {
				icon.recycle();
			}
			if (weiBoicon != null) {
				weiBoicon.recycle();
			}
		}
			
		/**
		 * Which fields are filled depends on mCategoryAlias when the row is inflated; fields not
		 * filled for that alias stay null and are used only by branches for aliases that fill
		 * them.
		 */
		class ViewHolder {
			TextView tv_name, tv_snippet, tv_distance;
			TextView tv_price;
			TextView tv_custom; // 用来演出特辑
			TextView tv_dish; // 用来餐饮菜式
			TextView tv_address;
			TextView tv_offprice;
			TextView tv_original;
			TextView tv_group_discount;
			TextView tv_time, tv_time_end, tv_vertical_bar;
			ImageView iv_discount_favorable; // 好赠
			ImageView iv_discount_groupbuy; // 团购
			ImageView iv_phone_pay; // 手机支付
			TextView tv_good_comment; 
			RatingBar ratingBar;
			TextView tv_screen_num, tv_movie_price,
					tv_movie_price_rise;
			MyImageView img_title_icon;
			MyImageView img_content_icon;
			ImageView img_arrow;
		}
			
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The footer is inflated once and reused without rebinding. Its progress view and
			// button are stored on the page so setSearchMoreRequest and the search callbacks can
			// update them.
			if (mSearcher.hasNextPage() && position == getCount() - 1) {
				if (null == convertView) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.layout_list_footer, null);
					TextView btn_list_footer = (TextView) convertView.findViewById(R.id.btn_list_footer);
					MProgressView pb_list_footer = (MProgressView) convertView.findViewById(R.id.pb_list_footer);
					LinearLayout ll_list_footer = (LinearLayout) convertView.findViewById(R.id.ll_list_footer);
					mPb_list_footer = pb_list_footer;
					mBtn_list_footer = btn_list_footer;
					pb_list_footer.stop();
					ll_list_footer.setOnClickListener(this);
				}
			} else {
				// The bearing is computed from the user's location to the item, with coordinates
				// scaled by 100000 to integers (116.39742 becomes 11639742). It is stored in
				// mDegree for handler message 1.
				ItemInfo item = mInfos.get(position);	
				Location myLoc = mActivityInterface.getMyLocation();
				float rotate = Tools.getImgRotate((int) Math.round(myLoc.getLongitude() * 100000),
						(int) Math.round(myLoc.getLatitude() * 100000), 
						item.mLongitude, item.mLatitude);
				mInfos.get(position).mDegree = rotate;
				if (convertView == null) {
					holder = new ViewHolder();
					// The "normal" alias uses a text layout that has an address field; all other
					// aliases use the layout with a rating bar.
					if (mCategoryAlias.equalsIgnoreCase("normal")) {
						convertView = mInflater.inflate( R.layout.layout_list_item_text, null);
						holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
					} else {
						convertView = mInflater.inflate(R.layout.layout_list_item, null);
						holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
					}
					
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_snippet = (TextView) convertView.findViewById(R.id.tv_snippet);
					holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.img_content_icon = (MyImageView) convertView.findViewById(R.id.img_content_icon);
					holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
					holder.tv_custom = (TextView) convertView.findViewById(R.id.tv_custom);
					holder.tv_dish = (TextView) convertView.findViewById(R.id.tv_dish);
					holder.tv_offprice = (TextView) convertView.findViewById(R.id.tv_offprice);
					holder.tv_original = (TextView) convertView.findViewById(R.id.tv_original);
					holder.tv_group_discount = (TextView) convertView.findViewById(R.id.tv_group_discount);
					holder.tv_time_end = (TextView) convertView.findViewById(R.id.tv_time_end);
					holder.tv_vertical_bar = (TextView) convertView.findViewById(R.id.tv_vertical_bar);
					holder.iv_phone_pay = (ImageView) convertView.findViewById(R.id.iv_phone_pay);
					holder.tv_good_comment = (TextView) convertView.findViewById(R.id.tv_good_comment);
					holder.tv_screen_num = (TextView) convertView.findViewById(R.id.tv_screen_num);
					holder.tv_movie_price = (TextView) convertView.findViewById(R.id.tv_movie_price);
					holder.tv_movie_price_rise = (TextView) convertView.findViewById(R.id.tv_movie_price_rise);
					
					// Every alias except normal and film gets a title icon fixed to its measured
					// size, or full width and wrapped height for "picture".
					if (!(mCategoryAlias.equalsIgnoreCase("normal") || mCategoryAlias.equalsIgnoreCase("film"))){
						holder.img_title_icon = (MyImageView) convertView.findViewById(R.id.img_title_icon);
						holder.img_title_icon.measure(0, 0);
						LinearLayout.LayoutParams lp;
						lp = new LinearLayout.LayoutParams(holder.img_title_icon.getMeasuredWidth(), holder.img_title_icon.getMeasuredHeight());
						if (mCategoryAlias.equalsIgnoreCase("picture")) {
							lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						}
						holder.img_title_icon.setLayoutParams(lp);
					}
					
					// Discount badges exist only for these five aliases; the same list gates their
					// visibility further down.
					if (mCategoryAlias.equalsIgnoreCase("cabaret") 
							|| mCategoryAlias.equalsIgnoreCase("cate") 
							|| mCategoryAlias.equalsIgnoreCase("normal")
							|| mCategoryAlias.equalsIgnoreCase("film")
							|| mCategoryAlias.equalsIgnoreCase("common")
							) {
						holder.iv_discount_favorable = (ImageView) convertView.findViewById(R.id.iv_discount_favorable);
						holder.iv_discount_groupbuy = (ImageView) convertView.findViewById(R.id.iv_discount_groupbuy);
					}
					holder.img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
					// The tag starts at the row's bearing, which message 1 reads as the angle to
					// rotate from. It is only written when the row is inflated.
					holder.img_arrow.setTag(rotate);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				String addrs = item.getString("snippet");
				// Falls back to the item's address when there is no snippet.
				if (TextUtils.isEmpty(addrs)) {
					addrs = item.mAddress;
				}
				holder.tv_snippet.setText(Tools.formatStr(addrs, ""));
				
				if(!Tools.isNull(item.mName)){
					holder.tv_name.setText(item.mName);
				}
				if(item != null && item.mDistance != null) {
					// The distance string is parsed and truncated before formatting, so "1234.7"
					// is shown as 1234.
					double distance = Double.parseDouble(item.mDistance);
					holder.tv_distance.setText(Tools.formatKM((int)distance));
				}
				// Each bind turns the arrow from 0 to the bare bearing in 50 ms. The compass
				// offset is added back by the next message 1.
				RotateAnimation anim = new RotateAnimation(0, rotate,
						RotateAnimation.RELATIVE_TO_SELF,
						0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(50);
				anim.setFillAfter(true);
				holder.img_arrow.startAnimation(anim);

				if(!(mCategoryAlias.equalsIgnoreCase("normal") || mCategoryAlias.equalsIgnoreCase("film"))){
					String imgUrl = item.getString("image");
					if (!Tools.isNull(imgUrl)) {
						// The tag joins the image URL and the row position with "@".
						holder.img_title_icon.setTag(imgUrl + "@" + position);
						holder.img_title_icon.setImageCache(mImageCache, imgUrl);
						mImageCache.setDrawableCache(imgUrl, holder.img_title_icon);
					}

					// Ratings are halved and rounded for a five-star bar: "7" gives 3.5, which
					// rounds to 4. An unparsable value leaves 0.
					if (!(mCategoryAlias.equalsIgnoreCase("perform") || mCategoryAlias.equalsIgnoreCase("weibo") 
							|| mCategoryAlias.equalsIgnoreCase("groupbuy"))) {
						float rating = 0f;
						if (!Tools.isNull(item.getString("rating"))) {
							try {
								rating = Float.parseFloat(item.getString("rating"));
								rating = Math.round(rating / 2);
							} catch (Exception e) {
							}
						}

						// With no rating, "cate" removes the bar entirely while other aliases keep
						// its space with INVISIBLE.
						if (rating == 0) {
							if (mCategoryAlias.equalsIgnoreCase("cate")){
								holder.ratingBar.setVisibility(View.GONE);
							}else {
								holder.ratingBar.setVisibility(View.INVISIBLE);
							}
						} else {
							holder.ratingBar.setVisibility(View.VISIBLE);
							holder.ratingBar.setRating(rating);
						}
					}
				}
	
				if (mCategoryAlias.equalsIgnoreCase("cabaret") 
						|| mCategoryAlias.equalsIgnoreCase("cate") 
						|| mCategoryAlias.equalsIgnoreCase("normal")
						|| mCategoryAlias.equalsIgnoreCase("film")
						|| mCategoryAlias.equalsIgnoreCase("common")) {
					// A badge shows only when the field's value equals its own key, ignoring case.
					if (!Tools.isNull(item.getString("FAVOR")) 
							&& item.getString("FAVOR").equalsIgnoreCase("FAVOR")) {
						holder.iv_discount_favorable.setVisibility(View.VISIBLE);
					} else {
						holder.iv_discount_favorable.setVisibility(View.GONE);
					}
					if (!Tools.isNull(item.getString("GROUPBUY")) 
							&& item.getString("GROUPBUY").equalsIgnoreCase("GROUPBUY")) {
						holder.iv_discount_groupbuy.setVisibility(View.VISIBLE);
					} else {
						holder.iv_discount_groupbuy.setVisibility(View.GONE);
					}
				}

				// Per-alias binding. Every branch, including the fallback, sets the row view's id
				// to its position.
				if (mCategoryAlias.equalsIgnoreCase("cabaret")) {
					String s = item.getString("satisfaction");
					if (!Tools.isNull(s)) {
						holder.tv_good_comment.setText("好评:" + s + "%");
					}
					convertView.setId(position);
				} else if (mCategoryAlias.equalsIgnoreCase("cate")) {
					//mPrice代表评论人数comments
					String price = item.getString("snippet"), mPrice = item.getString("comments"); 
					if (!Tools.isNull(price) && !Tools.isNull(mPrice)) {
						holder.tv_price.setText(price + " / " + mPrice);
					} else if (!Tools.isNull(price) && Tools.isNull(mPrice)) {
						holder.tv_price.setText(price);
					} else if (Tools.isNull(price) && !Tools.isNull(mPrice)) {
						holder.tv_price.setText(mPrice);
					}
					String eattype = item.getString("eattype");
					if (!Tools.isNull(eattype)) {
						holder.tv_dish.setVisibility(View.VISIBLE);
						holder.tv_dish.setText(eattype);
					} else {
						holder.tv_dish.setVisibility(View.GONE);
					}
					// Replaces the snippet set earlier with the area, or hides the view when there
					// is no area.
					String area = item.getString("area");
					if (!Tools.isNull(area)) {
						holder.tv_snippet.setVisibility(View.VISIBLE);
						holder.tv_snippet.setText(area);
					} else {
						holder.tv_snippet.setVisibility(View.GONE);
					}
					convertView.setId(position);
				} else if (mCategoryAlias.equalsIgnoreCase("normal")) {
					// Cleared first so a reused row does not keep the previous item's address.
					holder.tv_address.setText("");
					
					String s = item.getString("snippet");
					if (!Tools.isNull(s)) {
						holder.tv_snippet.setText(Tools.formatStr(s, ""));
					} else {
						holder.tv_snippet.setText("");
					}
					
					if (!Tools.isNull(Tools.formatStr(item.mAddress, ""))){
						holder.tv_address.setText(Tools.formatStr(item.mAddress, ""));
					}
					convertView.setId(position);
				} else if (mCategoryAlias.equalsIgnoreCase("weibo")) {
					String publishTime = item.getString("publishTime");
					holder.tv_time.setText(publishTime);

					String weiboImage = item.getString("picture");
					if (!Tools.isNull(weiboImage)) {
						holder.img_content_icon.setVisibility(View.VISIBLE);
						holder.img_content_icon.setTag(weiboImage + "@" + position);
						holder.img_content_icon.setImageCache(mImageCache, weiboImage);
						mImageCache.setDrawableCache(weiboImage, holder.img_content_icon);
					} else {
						holder.img_content_icon.setVisibility(View.GONE);
					}
					convertView.setId(position);
				} else if (mCategoryAlias.equalsIgnoreCase("perform")) {
					String time = item.getString("validTime");
					// The participant count is preferred over the price; the price is shown only
					// when no participants are given.
					String mParticipants = item.getString("participants"), mPrice = item.getString("price");
					String mSpecial = item.getString("special"), mEndTime = item.get("endTime");
					if (!Tools.isNull(mSpecial)) {
						holder.tv_custom.setText(mSpecial);
					}
					if (!Tools.isNull(mEndTime)) {
						// The separator bar is shown and hidden together with the end time.
						holder.tv_time_end.setVisibility(View.VISIBLE);
						holder.tv_time_end.setText(mEndTime);
						holder.tv_vertical_bar.setVisibility(View.VISIBLE);
					} else {
						holder.tv_time_end.setVisibility(View.GONE);
						holder.tv_vertical_bar.setVisibility(View.GONE);
					}
					if (!Tools.isNull(mParticipants)) {
						holder.tv_price.setText(mParticipants + "人参加");
					} else {
						if (!Tools.isNull(mPrice)) {
							holder.tv_price.setText(mPrice + "元");
						}
					}
					if (!Tools.isNull(time)) {
						holder.tv_time.setText(time);
					}
					convertView.setId(position);
				} else if (mCategoryAlias.equalsIgnoreCase("picture")) {
					String s = item.getString("satisfaction");
					if (!Tools.isNull(s)) {
						holder.tv_good_comment.setText("好评:" + s + "%");
					}
					String offprice = item.getString("offprice");
					// Both prices get the currency string as a prefix and are hidden when missing.
					if (!Tools.isNull(offprice)) {
						holder.tv_offprice.setVisibility(View.VISIBLE);
						holder.tv_offprice.setText(mContext.getString(R.string.text_rmb) + offprice);
					} else {
						holder.tv_offprice.setVisibility(View.GONE);
					}
					String original = item.getString("original");
					if (!Tools.isNull(original)) {
						holder.tv_original.setVisibility(View.VISIBLE);
						holder.tv_original.setText(mContext.getString(R.string.text_rmb) + original);
					} else {
						holder.tv_original.setVisibility(View.GONE);
					}
					convertView.setId(position);
				} else if (mCategoryAlias.equalsIgnoreCase("groupbuy")) {
					String offprice = item.getString("offprice");
					if (!Tools.isNull(offprice)) {
						holder.tv_offprice.setVisibility(View.VISIBLE);
						holder.tv_offprice.setText(mContext.getString(R.string.text_rmb) + offprice);
					} else {
						holder.tv_offprice.setVisibility(View.GONE);
					}
					String original = item.getString("original");
					if (!Tools.isNull(original)) {
						holder.tv_original.setVisibility(View.VISIBLE);
						holder.tv_original.setText(mContext.getString(R.string.text_rmb) + original);
					} else {
						holder.tv_original.setVisibility(View.GONE);
					}

					if (!Tools.isNull(item.getString("discount"))) {
						holder.tv_group_discount.setVisibility(View.VISIBLE);
						// Shown in parentheses followed by the discount unit, e.g. "(8折)".
						holder.tv_group_discount.setText("(" + item.getString("discount") + "折)");
					} else {
						holder.tv_group_discount.setVisibility(View.GONE);
					}
					//显示手机支付
					if (!Tools.isNull(item.getString("pay")) 
							&& item.getString("pay").equalsIgnoreCase("1")) {
						holder.iv_phone_pay.setVisibility(View.VISIBLE);
					} else {
						holder.iv_phone_pay.setVisibility(View.GONE);
					}
					convertView.setId(position);
				} else if (mCategoryAlias.equalsIgnoreCase("film")) {
					// A trailing "/" is added only when a price follows, so the two read as
					// film/price.
					if (!Tools.isNull(item.getString("film")) && !Tools.isNull(item.getString("price"))) {
						holder.tv_screen_num.setText(item.getString("film") + "/");
					} else {
						if (!Tools.isNull(item.getString("film"))) {
							holder.tv_screen_num.setText(item.getString("film"));
						}
						
					}
					if(!Tools.isNull(item.getString("price"))){
						holder.tv_movie_price.setText(item.getString("price").trim());
						holder.tv_movie_price_rise.setVisibility(View.VISIBLE);
					}else{
						holder.tv_movie_price_rise.setVisibility(View.GONE);
					}
					convertView.setId(position);
				} else {
					convertView.setId(position);
				}
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Both the footer container and its button load the next page.
			switch(v.getId()) {
			case R.id.ll_list_footer:
			case R.id.btn_list_footer:
				setSearchMoreRequest();
				break;
			default:
				break;
			}
		}

	}
			
	public void setSearchMoreRequest() {
		// Runs only when more pages exist and no search is running, so repeated taps do not stack
		// requests. The footer fields must already be set by getView.
		if (mSearcher.hasNextPage()&& !mSearcher.isSearching()) {
			mPb_list_footer.setVisibility(View.VISIBLE);
			mBtn_list_footer.setText("正在努力加载");
			mPb_list_footer.setImageResource(R.drawable.ic_footer_bg);
			mPb_list_footer.start();
			// The channel comes from the app-center channel when that flag is set, otherwise from
			// the current channel; both branches reuse the same key.
			if(Configs.APPCENTER_TO_LIST){
				ItemInfo curChannel = mActivityInterface.getNeedAddChannel();
				if(currSearchKey == 0){
					currSearchKey = Tools.getRandom();
				}
				mSearcher.searchNextPage(curChannel.mId, currSearchKey);
			}else{
				ItemInfo curChannel = mActivityInterface.getCurChannel();
				if(currSearchKey == 0){
					currSearchKey = Tools.getRandom();
				}
				mSearcher.searchNextPage(curChannel.mId, currSearchKey);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Opens the detail page (21) for the tapped result, sliding left.
		final ItemInfo currentInfo = vInfos.get(position);
		if (null != currentInfo ) {
			mActivityInterface.initEachView(21);
			mActivityInterface.setDetailItemInfo(currentInfo);
			mActivityInterface.showPage(4,this,
					21,-1,
					MAnimation.push_left_in, MAnimation.push_left_out);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Example: azimuth 100 with offset 90 gives 190, so degreeDiff becomes 170. Only a changed
		// value posts work, and removing pending message 1 before the 50 ms post merges a burst of
		// readings into one redraw.
		if (canChangeAngle && list.getChildCount() > 0) {
			sensorDegree = event.values;
			if (null != sensorDegree && sensorDegree.length > 0) {
				if (sensorDegree.length > 2) {
					// 根据横滚角切换方位偏移
					if (azimuthOffset == 270 && sensorDegree[2] > 30) {
						azimuthOffset = 90;
					} else if (azimuthOffset == 90 && sensorDegree[2] < -30) {
						azimuthOffset = 270;
					}
				}
				float ori = (sensorDegree[0] + azimuthOffset) % 360;
				if (360 - ori != degreeDiff) {// 当方向改变的时候才触发
					ori = 360 - ori;
					degreeDiff = ori;
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, 50);
				}
			}
		}
	}

	@Override
	public void onTitleBarClick(View v) {
		// Does nothing without results. Otherwise it resets the poi position to -1, hands the list
		// to the map, and opens the map in previous mode when the page was entered from 4003.
		if(vInfos != null && !vInfos.isEmpty()){
			mActivityInterface.setPoiPosition(-1);
			mActivityInterface.setPoiTmpDatas(vInfos);
			int position = mActivityInterface.getPoiPosition();
			mActivityInterface.initEachView(2001);
			if(mFromPageFlag == 4003){
				mActivityInterface.showAboutMapPrevious(4,
						this,2001,
						MAnimation.map_out, 1, -1, true);
			}else{
				mActivityInterface.showAboutMapPage(4,
						this,2001,
						position,MAnimation.map_out,0, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the page's own buttons, the location popup's entries and the "go to map" link in
		// the waiting dialog.
		switch (v.getId()) {
		case R.id.btn_home:
			mActivityInterface.initEachView(24);
			mActivityInterface.showPage(4,this,
					24,-1,
					MAnimation.push_left_in, MAnimation.push_left_out);
			MapbarExternal.onEvent(mContext, "trainCalendar");
			break;
		case R.id.img_channel_back:
			searchPoiData();
			break;
		case R.id.ll_list_myloc:
			showLocWindow(ll_list_myloc);
			MapbarExternal.onEvent(mContext, "trainChangeLoc");
			break;
		case R.id.ll_current_loc_window:
		case R.id.iv_current_loc:
		case R.id.tv_current_loc:
			if (locWindow != null&& locWindow.isShowing()) {
				locWindow.dismiss();
			}
			// "Current location" resets the GPS and simulated-location state, re-adds the cell
			// provider and sets isLocLoading, so the next address message runs the search.
			my_loc.setText(mContext.getString(R.string.location_ing));
			Configs.isGpsLocSuccess = false;
			mActivityInterface.addCellLocationProvider(true);
			Configs.USE_SIM_LOC = false;
			mActivityInterface.setSimPoint(null);
			mActivityInterface.setPoiInfo(null);
			isLocLoading = true;
            MapbarExternal.onEvent(mContext, "trainNowLoc");
			break;
		case R.id.ll_other_loc_window:
		case R.id.iv_setting_loc:
		case R.id.tv_setting_loc:
			// "Other location" opens the map page 2000; returning from it is handled in
			// onPreviousAnimationEnd.
			Configs.CHANGE_LOC = true;
			if (locWindow != null&& locWindow.isShowing()) {
				locWindow.dismiss();
			}
			mActivityInterface.initEachView(2000);
			mActivityInterface.showAboutMapPage(3,
					this,2000,
					-1,MAnimation.map_out,0, true);
			MapbarExternal.onEvent(mContext, "trainChangeLoc");
			break;
		case R.id.tv_goto_map:
			Configs.CHANGE_LOC = true;
			// Leaves the waiting dialog and lets the user pick a point on the map page instead.
			stopProgressDialog();
			mActivityInterface.initEachView(2000);
			mActivityInterface.showAboutMapPage(3,
					this,2000,
					-1, MAnimation.map_out,0, true);
			MapbarExternal.onEvent(mContext, "trainNoWait");
			break;
		default:
			break;
		}
	}

	@Override
	public void onSearchCancel(boolean cancelState) {
		
	}

	@Override
	public void onSearchResponse(SearchResult mSearchResult, int mKey) {
		// Null results are ignored.
		if (mSearchResult != null) {
			switch (mSearchResult.getType()) {
				// A first page replaces the whole list. A further page is appended to the current
				// adapter.
				case Searcher.TYPE_SEARCH_CHANNEL_POI_ALERT:
					Configs.isFromSuggest = false;
					vInfos = mSearchResult.getResults();
					// Compass updates are enabled only for a non-empty first page; removing a
					// pending message 2 restarts the one-second delay.
					if(vInfos.size()>0){
						mHandler.removeMessages(2);
						mHandler.sendEmptyMessageDelayed(2, 1000);
					}
					list.setAdapter(new MyAdapter(mContext, mSearchResult.getResults()));
					break;
				case Searcher.TYPE_SEARCH_CHANNEL_POI_NEXT:
					MListViewAdapter adapter = list.getAdapter();
					((MyAdapter) adapter).addData(mSearchResult.getResults());
					adapter.notifyDataSetChanged();
					// the footer is built only once the list has been scrolled to its end; a page
					// that the map asked for may come before
					if (mPb_list_footer != null) {
						mPb_list_footer.stop();
						mPb_list_footer.setVisibility(View.INVISIBLE);
						mBtn_list_footer.setText(mContext.getString(R.string.list_footer_more));
					}
					// Passes the appended page on to the activity interface as well.
					mActivityInterface.notifyPoiData(mSearchResult);
					break;
			}
		}
	}

	@Override
	public void onSearchFail(SearchResult mSearchResult, int mKey,boolean mNetState) {
		if (mSearchResult != null) {
			switch (mSearchResult.getType()) {
			case Searcher.TYPE_SEARCH_CHANNEL_POI_ALERT:
				vInfos = mSearchResult.getResults();
				list.setAdapter(new MyAdapter(mContext, mSearchResult.getResults()));
				break;
			case Searcher.TYPE_SEARCH_CHANNEL_POI_NEXT:
				// The network toast appears only when the Searcher reports the network as down;
				// the footer is reset either way.
				if(!mNetState){
					Toast.makeText(mContext, "客官，网络连接异常哦", Toast.LENGTH_LONG).show();
				}
				if (mPb_list_footer != null) {
					mPb_list_footer.stop();
					mPb_list_footer.setVisibility(View.INVISIBLE);
					mBtn_list_footer.setText(mContext.getString(R.string.list_footer_more));
				}
				mActivityInterface.notifyPoiData(mSearchResult);
				break;
			}
		}
	}

	@Override
	public void hideKeyboard() {
		
	}

	@Override
	public void onPreviousAnimationEnd(Animation animation,int provinceFlag) {
		if(provinceFlag == 2000){
			Configs.MAP_TO_MAIN = false;
			if(!Configs.USE_SIM_LOC){
				if(mActivityInterface.getSimPoint() != null){
					mHandler.sendEmptyMessageDelayed(17, 100);
				}
				mActivityInterface.setSimPoint(null);
				setBottomBar();
			}else{
				mHandler.sendEmptyMessageDelayed(17, 100);
			}
			double[] latlng = mActivityInterface.getNowUsePoint();
			// A zero coordinate means no usable point yet, so the dialog is shown and the search
			// waits for message 15.
			if(latlng[0] == 0 || latlng[1] == 0){
				showProgressDialog(mContext.getString(R.string.location_ing));
				isLocLoading = true;
			}
		}
	}
	
	/**
	 * Shows the stored current address, or the "locating" text when there is none.
	 */
	private void setBottomBar() {
		main_current_address.setVisibility(View.VISIBLE);
		//初始化显示
		String myPlace = mContext.getString(R.string.location_ing);
		String addr = mActivityInterface.getCurrentAddress();
		if (!TextUtils.isEmpty(addr)) {
			main_current_address.setText(mContext.getString(R.string.text_current_address));
			myPlace = addr;
			my_loc.setText(myPlace);
		} else {
			my_loc.setText(myPlace);
		}
	}
	
	/**
	 * Built once per ListPage, so its buttons stay bound to the page that shows it.
	 */
	private PopupWindow locWindow;
	/**
	 * Toggles the popup. It is built on first use at two thirds of the screen width and shown at
	 * the bottom centre, raised by the anchor view's height.
	 */
	private void showLocWindow(View v) {
		if (locWindow != null&&locWindow.isShowing()) {
			locWindow.dismiss();
		}else{
			if (null == locWindow) {
				View locWindowView=LinearLayout.inflate(mContext, R.layout.layout_loc_window_item, null);
				View ll_current_loc_window=locWindowView.findViewById(R.id.ll_current_loc_window);
				ll_current_loc_window.setOnClickListener(this);
				View iv_current_loc=locWindowView.findViewById(R.id.iv_current_loc);
				iv_current_loc.setOnClickListener(this);
				View tv_current_loc=locWindowView.findViewById(R.id.tv_current_loc);
				tv_current_loc.setOnClickListener(this);
				View ll_other_loc_window=locWindowView.findViewById(R.id.ll_other_loc_window);
				ll_other_loc_window.setOnClickListener(this);
				View iv_setting_loc=locWindowView.findViewById(R.id.iv_setting_loc);
				iv_setting_loc.setOnClickListener(this);
				View tv_setting_loc=locWindowView.findViewById(R.id.tv_setting_loc);
				tv_setting_loc.setOnClickListener(this);
				locWindow = new PopupWindow(locWindowView, Configs.screenWidth*2/3, LinearLayout.LayoutParams.WRAP_CONTENT);
				locWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.change_loc_bg));
				locWindow.setFocusable(true); 
				locWindow.setOutsideTouchable(true);
				locWindow.setTouchable(true);
				locWindow.setAnimationStyle(2);
			}
			if (null != locWindow && !locWindow.isShowing()) {
				locWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, v.getMeasuredHeight());
			}
		}
	}
	
	@Override
	public void onMyPlaceChanged(String mPlace, boolean isfirst) {
		Message msg = new Message();
		msg.what = 15;
		msg.obj = mPlace;
		mHandler.removeMessages(15);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onSimPlaceChanged(String place) {
		// Ignored unless a simulated location is in use; then the label and place switch to the
		// set address.
		if (Configs.USE_SIM_LOC) {
			main_current_address.setText(mContext.getString(R.string.text_setting_address));
			my_loc.setText(place);
		}
	}
	
	/**
	 * Shows a dialog only when none is showing. Back and search keys are swallowed, so the wait
	 * ends with a location or through "go to map". Any exception is printed and the dialog is
	 * skipped.
	 */
	private void showProgressDialog(String msg) {
		try {
			if (progressDialog == null || !progressDialog.isShowing()) {
				View view = mInflater.inflate(R.layout.layout_progressdialog_loc, null);
				my_progress_dilog = (MProgressView) view.findViewById(R.id.my_progress_dilog);
				my_progress_dilog.setVisibility(View.VISIBLE);
				my_progress_dilog.start();
				TextView tv_goto_map = (TextView) view.findViewById(R.id.tv_goto_map);
				tv_goto_map.setOnClickListener(this);
				if (progressDialog == null && mContext != null) {
					progressDialog = LocCustomDialog.createDialog(mContext, view);
				}
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent evnet) {
						if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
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
	 * Also stops the spinner and drops the dialog, so the next wait builds a new one.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			if (my_progress_dilog != null) {
				my_progress_dilog.stop();
				my_progress_dilog.setVisibility(View.GONE);
			}
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void searchPoiData() {
		// The channel must have an id, otherwise nothing is searched.
		ItemInfo channel = mActivityInterface.getCurChannel();

		if (!Tools.isNull(channel.mId)) {
			// The alias is updated before results arrive, so the next adapter lays out rows for
			// the new category.
			mCategoryAlias = channel.getString("templateAlias");
			double[] latlng = mActivityInterface.getNowUsePoint();
			double mLat = latlng[0];
			double mLon = latlng[1];
			// Uses the point currently in use (latitude first, then longitude), the current search
			// key and an hour-long manual cache.
			mSearcher.searchPoiForSingle(channel.mId, channel.mId, mLat, mLon, "", 
					currSearchKey, HttpHandler.CacheType.MANUAL_CACHE_HOUR);
		}
	}
	
	/**
	 * Returns the shown location text, or the "locating" string when the label is missing or
	 * empty.
	 */
	public String getLocationAddress() {
		String address = mContext.getString(R.string.location_ing);
		if (null != my_loc) {
			String loc = my_loc.getText().toString();
			if (!Tools.isNull(loc)) {
				address = loc;
			}
		}
		return address;
	}
}
