/*
 * Shows the detail page of one place: a header with name, phone, address and favorite state, a
 * cropped picture with a full-screen browser, and sections built from a DetailInfo.
 * onAttachedToWindow takes the item from the ActivityInterface, onAnimationEnd asks the Searcher
 * for its details, and the answer returns through onSearchResponse and message 12 on mWebHandler
 * into setView. Favorite, short-link and correction requests use the same Searcher and are matched
 * by currSearchKey. mWebHandler shows toasts, shares and rebuilds the page, while mHandler fills
 * the header, opens web pages and removes the page after goBack. MyAdapter renders each section
 * list by a type code.
 */
package com.ellaza.android.train.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.ICacheToolslListener;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.common.DescribeInfo;
import com.ellaza.android.train.common.DetailActionInfo;
import com.ellaza.android.train.common.DetailContentInfo;
import com.ellaza.android.train.common.DetailInfo;
import com.ellaza.android.train.common.DetailIntent;
import com.ellaza.android.train.common.DetailPageInfo;
import com.ellaza.android.train.common.ImageCache;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchResult;
import com.ellaza.android.train.common.Searcher;
import com.ellaza.android.train.provider.FavoriteProviderUtil;
import com.ellaza.android.train.tools.CacheTools;
import com.ellaza.android.train.tools.DetailTools;
import com.ellaza.android.train.tools.ParserTool;
import com.ellaza.android.train.tools.Tools;
import com.ellaza.android.widget.ImageBrowser;
import com.ellaza.android.widget.MNestedListView;
import com.ellaza.android.widget.MNestedListViewAdapter;
import com.ellaza.android.widget.MScrollView;
import com.ellaza.android.widget.OnImageChangedListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts page position 21 in the activity's page stack. It listens for clicks, Searcher results,
 * rows of the share or correction dialog, scroll changes of the MScrollView, image cache callbacks
 * through result(), and page changes in the large image browser, and it routes all of them through
 * the same shared fields.
 */
public class DetailPage extends BasePage implements View.OnClickListener, Searcher.OnSearchListener, AdapterView.OnItemClickListener, MScrollView.OnScrollChangedListener, ICacheToolslListener,OnImageChangedListener {
	// channel id of the film channel, which offers online ticket buying
	private static final String idFilm = "4fc5fcc30ae936122c108303";
	private DetailIntent detailIntent;//详情——电影票参数
	private RelativeLayout rl_detail_main_page;
	private LinearLayout ll_detail_phone;
	private ImageView btn_favorites;
	private ImageButton btn_share,btn_share_detail;
	private MNestedListView detailViewListView;
	private TextView tv_detail_content_more;
	private MScrollView mscroller;
	private TextView tv_detail_detail_title;
	private MNestedListView mnlv_description_main_listview;
	private DetailInfo mDetailInfo;
	private DetailPageInfo comments;
	private DetailPageInfo favorables;
	private DetailPageInfo blogs;
	private DetailPageInfo films;
	String favorableId;
	private LinearLayout ll_detail_address,ll_detail_change_title;
	private TextView tv_detail_title_name;
	private MyImageView im_detail_pics;
	private RelativeLayout rl_list_channel_404,ll_detail_pics;
	private ArrayList<DetailActionInfo> actions;
	/**
	 * Prefix for shared links: message 9 and shareWXContent append the URL-encoded item id to it
	 * to build the link that goes into the share text.
	 */
	private String shareUrl = "http://m.share.example/s/#";
	/**
	 * Key of this page's Searcher requests. Zero means no key yet; the first request sets it to a
	 * random value, and every later request reuses it. onSearchResponse and onSearchFail drop
	 * results whose key differs, so results meant for another searcher are ignored.
	 */
	private int currSearchKey = 0;
	/**
	 * The row order of both arrays is fixed by onItemClick. In the friends list, row 0 sends by
	 * SMS, row 1 by mail, row 2 through WeChat and row 3 through the system chooser. In the errors
	 * list, rows 0 and 1 upload a correction, row 2 opens page 17 and row 3 opens page 8. The
	 * extra row 4 is the cancel entry added by MyChoiceAdapter.
	 */
	private String[] arrFriends = { "发送短信", "发送邮件", "微信分享", "更多方式" };
	private String[] arrErrors = { "该商户不存在", "地理位置错误", "商户信息错误", "其他意见反馈" };
	/**
	 * Selects what a dialog row does in onItemClick. It is "friends" after the share or transmit
	 * buttons and "errors" after the correction entry or message 11. While it is still empty, rows
	 * 0 to 3 only close the dialog.
	 */
	private String friendsOrErrors = "";
	/**
	 * Type codes passed to MyAdapter. They select which list an adapter holds, how getCount caps
	 * it and which row layout getView inflates; setView passes the bare numbers 0, 1, 2, 3, 4 and
	 * 5, which must stay equal to these constants.
	 */
	private final int TYPE_FAVORABLE_ADAPTER = 0;
	private final int TYPE_BOLG_ADAPTER = 1;
	private final int TYPE_COMMENT_ADAPTER = 2;
	private final int TYPE_DETAIL_ADAPTER = 3;
	private final int TYPE_ACTION_ADAPTER = 4;
	private final int TYPE_FILM_ADAPTER = 5;

	/**
	 * Written to Configs.DETAIL_FROM_ACTION just before the list page 20 is shown with
	 * setDetailInfo, so that page can tell which kind of list it received: discounts, posts,
	 * comments or films.
	 */
	private final int DETAIL_LIST_FAVORABLES = 7;
	private final int DETAIL_LIST_BLOGS = 8;
	private final int DETAIL_LIST_COMMENTS = 9;
	private final int DETAIL_LIST_FILMS = 10;

	/**
	 * Number of rows each section shows inline. getCount caps the adapter to it, and setView shows
	 * the section's "more" link only when the server total exceeds it, for example 3 comments out
	 * of a total of 7.
	 */
	private final int COUNT_FAVORABLE_MAX = 2;
	private final int COUNT_BOLG_MAX = 1;
	private final int COUNT_COMMENT_MAX = 3;
	private final int COUNT_FILM_MAX = 2;
	private ItemInfo currentItem = null;
	private boolean imgIsLoading = false;
	private Searcher mSearcher;
	private TextView tv_detail_weibo_title, tv_detail_weibo_more;
	private LayoutInflater mInflater;
	private ImageCache mImageCache;
	private TextView tv_detail_comment_title, tv_detail_comment_more;
	private TextView tv_detail_favorable_title, tv_detail_favorable_more;
	private TextView tv_detail_film_title, tv_detail_film_more;
	private TextView filmsOnline;
	private MNestedListView commentsListView;
	private MNestedListView actionListView;
	private MNestedListView filmsListView;
	private Context mContext;
	private MNestedListView contentsListView;
	private MNestedListView blogsListView;
	private TextView tv_size_index_tip;
	private ImageView btn_detail_home, btn_detail_showmap;
	private LinearLayout rl_detail_weibo_favorable_comment;
	private LinearLayout ll_tell_to_people;
	private LinearLayout ll_tell_body;
	private LinearLayout ll_detail_action;
	private LinearLayout ll_detail_correction;
	private LinearLayout ll_online_buy_ti;//在线购票
	private RelativeLayout rl_big_pic;//大图
	private TextView tv_detail_address_name;
	private TextView tv_detail_phone_name;
	private ListView tell_to_people_list;
	private TextView tv_title_to_people;
	private ActivityInterface mActivityInterface;
	private Handler mWebHandler;
	Handler mHandler;
	private ImageBrowser ib_big_imgs;
	private RelativeLayout rl_send_pic_page,rl_send_sms_page;//优惠图预览,商户短信页面
	private MyImageView im_download_text_num;//优惠图预览,
	private ImageView btn_download_text_download;//优惠图预览，下载
	private ImageButton btn_download_text_cancle,btn_download_text_send;//优惠图预览，关闭,发送放送
	private EditText et_download_text_num;//优惠图预览，发送号码
	private ImageView iv_detail_change_title_back;//标题回退航
	private ImageView iv_detail_change_title_favorable;//收藏
	private ImageView iv_detail_change_title_share;//分享
	private ImageView iv_detail_change_title_transmit;//转发
	private ImageView iv_detail_change_title_map;//显示地图
	private View ll_view_temp;
	private View webview_menu;
	private View poi_detail;
	/**
	 * Position of the page that opened this one, taken in onAttachedToWindow. goBack returns to
	 * that page, with 4003 meaning the map page.
	 */
	private int mFlag;
	
	/**
	 * The two handlers are created with no Looper argument, so they bind to the thread that runs
	 * this constructor, which must therefore have a Looper, normally the UI thread. The views are
	 * looked up after that, and initDetailView must finish before any click, search result or
	 * message can touch the view fields.
	 */
	public DetailPage(Context context, View view, ActivityInterface aif) {
		// Carries work from callbacks into the handler's thread. The cases are: toast messages,
		// sharing, opening page 11, opening the correction dialog, rebuilding the page from a
		// DetailInfo, and the codes that result() forwards for image saving and SMS sending.
		mWebHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// msg.obj holds the toast text prepared by onSearchResponse or onSearchFail for
				// favorite changes.
				case 7:
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 9:
					// share the current item: arg1 1 by SMS, 2 by mail, otherwise through any app
					// that accepts plain text
					try {
						ItemInfo itemInfo = currentItem;
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						// For SMS or mail the ACTION_SEND intent is replaced by an ACTION_SENDTO
						// intent with an empty recipient, so the text/plain type only applies to
						// the chooser case. The text is put both as EXTRA_TEXT and as sms_body, so
						// mail apps and messaging apps each find it.
						if (msg.arg1 > 0) {
							intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(msg.arg1 == 1 ? "smsto:" : "mailto:"));
						}
						intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
						String shareParams = null;
						// The text grows by each non-empty field followed by a full-width comma.
						// For example, a name "Cafe" with an address "Main St" and no phone gives
						// the prefix, then "Cafe，Main St，", then shareUrl with the encoded id.
						String extraInfo = "我在#图吧随行#发现一个不错的地方，快来看看吧：";
						if (itemInfo != null) {
							if (itemInfo.mId.length() > 0) {
								try {
									shareParams = URLEncoder.encode(itemInfo.mId, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							if (itemInfo.mName != null && !itemInfo.mName.equalsIgnoreCase("")) {
								extraInfo = extraInfo + itemInfo.mName + "，";
							}
							if (itemInfo.mAddress != null && !itemInfo.mAddress.equalsIgnoreCase("")) {
								extraInfo = extraInfo + itemInfo.mAddress + "，";
							}
							if (itemInfo.mPhone != null && !itemInfo.mPhone.equalsIgnoreCase("")) {
								extraInfo = extraInfo + itemInfo.mPhone + "，";
							}
							extraInfo = extraInfo + shareUrl + shareParams;
						}
						intent.putExtra(Intent.EXTRA_TEXT, extraInfo);
						intent.putExtra("sms_body", extraInfo);
						((Activity) mContext).startActivity(Intent.createChooser(intent, ((Activity) mContext).getTitle()));
					} catch (Exception e) {
					}
					break;
				// Opens page 11 from this page's position 21; unlike message 100, it passes 21 as
				// the fourth argument of showPage instead of 0.
				case 10:
					mActivityInterface.initEachView(11);
					mActivityInterface.showPage(21, DetailPage.this, 11, 21, MAnimation.push_left_in, MAnimation.push_left_out);
					break;
				// Does the same work as a tap on the correction entry, so the error dialog can
				// also be opened by sending message 11.
				case 11:
					friendsOrErrors = "errors";
					tv_title_to_people.setText(mContext.getString(R.string.error_correction_title));
					shareDialog(arrErrors);
					break;
				// The object is cast to DetailInfo before setView runs. An exception from the cast
				// or from building the views is swallowed, and the page keeps whatever it showed
				// before.
				case 12:
					try {
						mDetailInfo = (DetailInfo) msg.obj;
						setView(mDetailInfo);
					} catch (Exception e) {
					}
					break;
				// These codes reach this handler through result(), which the image saving and SMS
				// sending helpers call. The toasts are therefore shown on the handler's thread
				// whatever thread the helper used.
				case DOWNLOAD_SUCCESS:
					Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
					break;
				case DOWNLOAD_FAIL:
					Toast.makeText(mContext, "保存失败!", Toast.LENGTH_SHORT).show();
					break;
				case SEND_SMS_SUCCESS:
					Toast.makeText(mContext, "发送成功!请注意查收短信", Toast.LENGTH_SHORT).show();
					break;
				case SEND_SMS_FAIL:
					Toast.makeText(mContext, "发送失败!", Toast.LENGTH_SHORT).show();
					break;
				case SEND_SMS_NO_PHONE:
					Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					break;
				case SEND_SMS_NO_PHONE_NUM:
					Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
					break;
				case START:
					Toast.makeText(mContext, "正在发送短信", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		// The header fill (0), the delayed removal of this page after goBack (1) and the opening
		// of a web page (100) are posted here. This lets list click handlers and goBack schedule
		// that work instead of running it inline.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// fill the header with the current item
					if (!Tools.isNull(currentItem.mName)) {
						tv_detail_title_name.setText(currentItem.mName);
					}
					if (!Tools.isNull(currentItem.mPhone)) {
						ll_detail_phone.setVisibility(View.VISIBLE);
						tv_detail_phone_name.setText(currentItem.mPhone);
					}
					if (!Tools.isNull(currentItem.mAddress)) {
						ll_detail_address.setVisibility(View.VISIBLE);
						tv_detail_address_name.setText(currentItem.mAddress);
					} else {
						ll_detail_address.setVisibility(View.GONE);
					}
					// The favorite icons come from the local favorites provider, not from the
					// server, so they match what onSearchResponse wrote there after the last
					// upload or delete.
					if (isFavorite(currentItem.mId)) {
						btn_favorites.setBackgroundResource(R.drawable.icon_favorites_new_pressed);
						iv_detail_change_title_favorable.setBackgroundResource(R.drawable.bg_detail_change_title_collect_press);
					} else {
						btn_favorites.setBackgroundResource(R.drawable.btn_detail_favorites);
						iv_detail_change_title_favorable.setBackgroundResource(R.drawable.bg__detail_change_title_collect_selector);
					}
					break;
				// Removes this page's view at position 21. goBack posts this message 400 ms late,
				// and onAttachedToWindow cancels it if the page is shown again before it fires.
				case 1:
					mActivityInterface.removeEachView(21);
					break;
				case 100:
					// open the web page set through setURL
					mActivityInterface.initEachView(11);
					if (Configs.isFromFavourite) {
						mActivityInterface.showPage(21, DetailPage.this, 11, 0, MAnimation.push_left_in, MAnimation.push_left_out);
					} else {
						mActivityInterface.showPage(21, DetailPage.this, 11, 0, MAnimation.push_left_in, MAnimation.push_left_out);
					}
					break;
				default:
					break;
				}
			}
		};
		mContext = context;
		mActivityInterface = aif;
		mSearcher = new Searcher(context, this);
		mInflater = LayoutInflater.from(context);
		mImageCache = new ImageCache(context);
		ll_tell_to_people = (LinearLayout) view.findViewById(R.id.ll_tell_to_people);
		tell_to_people_list = (ListView) view.findViewById(R.id.tell_to_people_list);
		ll_tell_body = (LinearLayout) view.findViewById(R.id.ll_tell_body);
		tv_title_to_people = (TextView) view.findViewById(R.id.tv_title_to_people);
		// The dialog list is wired here, not in initViewListener, because it is found in the
		// constructor's view and must work even when initDetailView receives null.
		tell_to_people_list.setOnItemClickListener(this);
		initDetailView(view);
	}

	/**
	 * Looks up every view of the page and then attaches the listeners. When detailView is null,
	 * nothing is set up, and a later click, handler message or setView would then fail on null
	 * fields.
	 */
	@SuppressWarnings("deprecation")
	private void initDetailView(View detailView) {
		if (detailView != null) {
			im_detail_pics = (MyImageView) detailView.findViewById(R.id.im_detail_pics);
			// The picture is as wide as the screen and 4/9 of it high. The division runs first, in
			// integers, so a width of 1080 gives 1080 / 9 * 4 = 480, and a width of 1000 gives 111
			// * 4 = 444.
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(Configs.screenWidth, Configs.screenWidth / 9 * 4);
			im_detail_pics.setLayoutParams(rllp);
			rl_list_channel_404 = (RelativeLayout) detailView.findViewById(R.id.rl_list_channel_404);
			rl_detail_main_page = (RelativeLayout) detailView.findViewById(R.id.rl_detail_main_page);
			ll_detail_pics = (RelativeLayout) detailView.findViewById(R.id.ll_detail_pics);
			ib_big_imgs = (ImageBrowser) detailView.findViewById(R.id.ib_big_imgs);
			ib_big_imgs.setOnImageChangedListener(this);
			rl_big_pic = (RelativeLayout) detailView.findViewById(R.id.rl_big_pic);
			tv_size_index_tip = (TextView) detailView.findViewById(R.id.tv_size_index_tip);
			btn_detail_home = (ImageView) detailView.findViewById(R.id.btn_detail_home);
			btn_detail_showmap = (ImageView) detailView.findViewById(R.id.btn_detail_showmap);
			mscroller = (MScrollView) detailView.findViewById(R.id.mscroller);

			tv_detail_title_name = (TextView) detailView.findViewById(R.id.tv_detail_title_name);
			ll_detail_address = (LinearLayout) detailView.findViewById(R.id.ll_detail_address);
			tv_detail_address_name = (TextView) detailView.findViewById(R.id.tv_detail_address_name);
			tv_detail_phone_name = (TextView) detailView.findViewById(R.id.tv_detail_phone_name);
			ll_detail_phone = (LinearLayout) detailView.findViewById(R.id.ll_detail_phone);
			ll_detail_change_title = (LinearLayout) detailView.findViewById(R.id.ll_detail_change_title);
			rl_detail_weibo_favorable_comment = (LinearLayout) detailView.findViewById(R.id.rl_detail_weibo_favorable_comment);
			btn_favorites = (ImageView) detailView.findViewById(R.id.btn_favorites);
			btn_share = (ImageButton) detailView.findViewById(R.id.btn_tell_to_people);
			btn_share_detail = (ImageButton) detailView.findViewById(R.id.btn_share_detail);
			ll_detail_correction = (LinearLayout) detailView.findViewById(R.id.ll_detail_correction);

			iv_detail_change_title_back = (ImageView) detailView.findViewById(R.id.iv_detail_change_title_back);
			iv_detail_change_title_favorable = (ImageView) detailView.findViewById(R.id.iv_detail_change_title_favorable);
			iv_detail_change_title_share = (ImageView) detailView.findViewById(R.id.iv_detail_change_title_share);
			iv_detail_change_title_transmit = (ImageView) detailView.findViewById(R.id.iv_detail_change_title_transmit);
			iv_detail_change_title_map = (ImageView) detailView.findViewById(R.id.iv_detail_change_title_map);
			rl_send_pic_page = (RelativeLayout) detailView.findViewById(R.id.rl_send_pic_page);
			rl_send_sms_page = (RelativeLayout) detailView.findViewById(R.id.rl_send_sms_page);
			btn_download_text_download = (ImageView) detailView.findViewById(R.id.btn_download_text_download);
			btn_download_text_cancle = (ImageButton) detailView.findViewById(R.id.btn_download_text_cancle);
			btn_download_text_send = (ImageButton) detailView.findViewById(R.id.btn_download_text_send);
			et_download_text_num = (EditText) detailView.findViewById(R.id.et_download_text_num);
			im_download_text_num = (MyImageView) detailView.findViewById(R.id.im_download_text_num);
			webview_menu = detailView.findViewById(R.id.webview_menu);

			// These four views are looked up inside the scroll view and registered with
			// addStretchId. The description list and its "more" link are the ones that the toggle
			// in setView animates through mscroller.startAnimation.
			tv_detail_detail_title = (TextView) mscroller.findViewById(R.id.tv_detail_weibo_favorable_comment_title_out);
			detailViewListView = (MNestedListView)  mscroller.findViewById(R.id.mnlv_detail_main_listview_out);
			tv_detail_content_more = (TextView) mscroller.findViewById(R.id.tv_detail_weibo_favorable_comment_more_out);
			mnlv_description_main_listview =  (MNestedListView) mscroller.findViewById(R.id.mnlv_description_main_listview_out);
			mscroller.addStretchId(R.id.mnlv_description_main_listview_out);
			mscroller.addStretchId(R.id.mnlv_detail_main_listview_out);
			mscroller.addStretchId(R.id.tv_detail_weibo_favorable_comment_more_out);
			mscroller.addStretchId(R.id.tv_detail_weibo_favorable_comment_title_out);
			ll_view_temp = detailView.findViewById(R.id.ll_view_temp);
			ll_online_buy_ti =   (LinearLayout) mscroller.findViewById(R.id.ll_online_buy_ti);
			filmsOnline =  (TextView)  ll_online_buy_ti.findViewById(R.id.buy_film_ticket_online);
			initViewListener();
		}

	}

	/**
	 * Routes every clickable header, title bar, preview and buy view to onClick, and registers
	 * scroll changes for onTopFloatViewChanged. The clickable lists built later in setView get
	 * their own listeners there.
	 */
	private void initViewListener() {
		ll_detail_phone.setOnClickListener(this);
		mscroller.setOnScrollChangedListener(this);
		ll_detail_address.setOnClickListener(this);
		btn_detail_home.setOnClickListener(this);
		btn_detail_showmap.setOnClickListener(this);
		ll_detail_pics.setOnClickListener(this);
		btn_favorites.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_share_detail.setOnClickListener(this);
		iv_detail_change_title_back.setOnClickListener(this);
		iv_detail_change_title_favorable.setOnClickListener(this);
		iv_detail_change_title_share.setOnClickListener(this);
		iv_detail_change_title_transmit.setOnClickListener(this);
		iv_detail_change_title_map.setOnClickListener(this);
		ll_detail_correction.setOnClickListener(this);
		btn_download_text_download.setOnClickListener(this);
		btn_download_text_send.setOnClickListener(this);
		btn_download_text_cancle.setOnClickListener(this);
		im_detail_pics.setOnClickListener(this);
		ll_online_buy_ti.setOnClickListener(this);
	}

	/**
	 * The back key closes the top-most overlay first, checked in this order: share or correction
	 * dialog, discount picture preview, SMS form, large image browser. Only when none is visible
	 * does it leave the page. The method returns true for every key, so no key event passes on
	 * from this page.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ll_tell_to_people != null && ll_tell_to_people.getVisibility() == View.VISIBLE) {
				ll_tell_to_people.setVisibility(View.GONE);
			} else if (rl_send_pic_page != null && rl_send_pic_page.getVisibility() == View.VISIBLE) {
				rl_send_pic_page.setVisibility(View.GONE);
			} else if (rl_send_sms_page != null && rl_send_sms_page.getVisibility() == View.VISIBLE) {
				rl_send_sms_page.setVisibility(View.GONE);
			} else if (rl_big_pic != null && rl_big_pic.getVisibility() == View.VISIBLE) {
				rl_big_pic.setVisibility(View.GONE);
			} else {
				goBack();
			}
		}
		return true;
	}
	
	/**
	 * The title bar that appears after scrolling repeats the header buttons, so each case lists
	 * both ids and runs the same action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_detail_change_title_back:
		case R.id.btn_detail_home:
			goBack();
			break;
		case R.id.iv_detail_change_title_favorable:
		case R.id.btn_favorites:
			// addFavorite only starts a server request; the local provider and the icons change
			// later in onSearchResponse.
			addFavorite(currentItem.mId);
			break;
		case R.id.iv_detail_change_title_share:
		case R.id.btn_tell_to_people:
			// Asks the server for a short link to the current item. The TYPE_SHARE_SHORT_CUT_URL
			// result then opens the share page 15 with that link, or shows a failure toast when
			// the link is empty.
			mActivityInterface.setItemInfo(currentItem);
			if (currSearchKey == 0) {
				currSearchKey = Tools.getRandom();
			}
			mSearcher.shareshortCutUrl(currentItem.mId, currSearchKey);
			break;
		case R.id.iv_detail_change_title_transmit:
		case R.id.btn_share_detail:
			// Opens the in-page dialog with the four share ways. The row tapped is then handled by
			// onItemClick.
			friendsOrErrors = "friends";
			tv_title_to_people.setText(mContext.getString(R.string.main_right_share));
			shareDialog(arrFriends);
			break;
		case R.id.iv_detail_change_title_map:
		case R.id.ll_detail_address:
		case R.id.btn_detail_showmap:
			// Opens map page 2002 for the current item. goBack later treats the flag 4003 as a
			// return from the map side.
			mActivityInterface.initEachView(2002);
			mActivityInterface.setItemInfo(currentItem);
			mActivityInterface.showAboutMapPage(21, this, 2002, -1, MAnimation.map_out, 0, true);
			break;
		case R.id.btn_download_text_download:
			// Saves the previewed discount picture to the SD card. There are three checks in turn:
			// a card must be present, the preview must hold a drawable, and saveDrawable must
			// succeed. Only after success does the preview close and its image get released, so
			// after a failure the user can try again.
			try {
				if (CacheTools.getSDCard() == null) {
					Toast.makeText(mContext, "未检测到SD卡信息!", Toast.LENGTH_SHORT).show();

				} else {
					Drawable previewDrawable = im_download_text_num.getDrawable();
					if (previewDrawable == null) {
						Toast.makeText(mContext, "下载失败!", Toast.LENGTH_SHORT).show();
					} else {
						if (DetailTools.getInstance(mContext).saveDrawable(previewDrawable)) {
							String sdPath = CacheTools.getSDCard();
							if (Tools.isNull(sdPath)) {
								Toast.makeText(mContext, "图片已保存", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "图片已保存至:" + sdPath + File.separator + "/mapbar/accompany/coupons",Toast.LENGTH_SHORT).show();
							}
							rl_send_pic_page.setVisibility(View.GONE);
							im_download_text_num.recycle();
						} else {
							Toast.makeText(mContext, "保存失败!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.id.btn_download_text_send:
			try {
				// This blocks a second send while one is pending. result() clears the flag for
				// every code except START.
				if (!imgIsLoading) {
					// The number is checked before anything is sent: an empty field gives
					// SEND_SMS_NO_PHONE_NUM and a number that fails Tools.isMobileNO gives
					// SEND_SMS_NO_PHONE. Both go through result(), which also clears imgIsLoading.
					// favorableId was set when the discount's SMS action was tapped.
					if (Tools.isNull(et_download_text_num.getText().toString())) {
						result(SEND_SMS_NO_PHONE_NUM);
					} else if (!Tools.isMobileNO(et_download_text_num.getText().toString())) {
						result(SEND_SMS_NO_PHONE);
					} else {
						imgIsLoading = true;
						DetailTools.getInstance(mContext).sendSms(favorableId, et_download_text_num.getText().toString(), null, this);
						if (rl_send_sms_page != null && rl_send_sms_page.getVisibility() == View.VISIBLE) {
							rl_send_sms_page.setVisibility(View.GONE);
						}
					}
				}

			} catch (Exception e) {
				result(SEND_SMS_FAIL);
				e.printStackTrace();
			}
			break;

		case R.id.btn_download_text_cancle:
			if (rl_send_sms_page != null && rl_send_sms_page.getVisibility() == View.VISIBLE) {
				rl_send_sms_page.setVisibility(View.GONE);
			}
			break;
		case R.id.ll_online_buy_ti:
			// Buying a ticket first tries an app that handles the cinema scheme with the channel
			// id. When no activity resolves it, or when starting one fails, the DetailIntent's URL
			// is opened in a browser instead. Without an id, or without a URL for the fallback, a
			// data error toast is shown. When detailIntent is null the tap does nothing.
			if (detailIntent != null) {
				String filmId = detailIntent.getCid();
				String url = detailIntent.getUrl();
				PackageManager pm = mContext.getPackageManager();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (!Tools.isNull(filmId)) {
					intent.setData(Uri.parse("bd-moviecoupon://cinemadetails?id=" + filmId));
					List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
					if (list.size() > 0) {
						try {
							mContext.startActivity(intent);
						} catch (Exception e) {
							try {
								if (!Tools.isNull(url)) {
									Uri u = Uri.parse(url);
									Intent it = new Intent("android.intent.action.VIEW", u);
									mContext.startActivity(it);
								} else {
									Toast.makeText(mContext, "数据获取异常!", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e1) {
								Toast.makeText(mContext, "打开浏览器失败!", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						try {
							if (!Tools.isNull(url)) {
								Uri u = Uri.parse(url);
								Intent it = new Intent("android.intent.action.VIEW", u);
								mContext.startActivity(it);
							} else {
								Toast.makeText(mContext, "数据获取异常!", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(mContext, "打开浏览器失败!", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(mContext, "数据获取异常!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.im_detail_pics:
			// The browser opens only after the small picture has loaded and the details list at
			// least one image. The counter is the selected position plus one, then the separator,
			// then the count; with File.separator as "/", the first of 5 images reads "1/5".
			if (im_detail_pics.getDrawable() != null && mDetailInfo != null && mDetailInfo.getImages() != null && !mDetailInfo.getImages().isEmpty()) {
				ib_big_imgs.setAdapter(mContext.getResources().getDrawable(R.drawable.ic_img_border_big_pic), mDetailInfo.getImages());
				tv_size_index_tip.setText((ib_big_imgs.getSelectedItemPosition() + 1) + File.separator + mDetailInfo.getImages().size());
				rl_big_pic.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_detail_phone:
			try {
				// Dials the phone number shown in the header, trimmed, rather than a number read
				// from the item, so it is the number the user saw. An empty number does nothing.
				if (!Tools.isNull(tv_detail_phone_name.getText().toString().trim())) {
					// 意图：想启动拨号
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_detail_phone_name.getText().toString().trim()));
					mContext.startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(mContext, "拨打电话出错", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		case R.id.ll_detail_correction:
			friendsOrErrors = "errors";
			tv_title_to_people.setText(mContext.getString(R.string.error_correction_title));
			shareDialog(arrErrors);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the page body from one DetailInfo in a fixed order: picture, film ticket row,
	 * description, then discounts, posts, films, comments and actions, each appended below the
	 * last inside rl_detail_weibo_favorable_comment. A section is added only when its list has
	 * entries. The scroll view and the floating buttons become visible only at the end, and a null
	 * argument leaves everything unchanged.
	 */
	protected void setView(DetailInfo detailInfo) {
		if (detailInfo != null) {
			mDetailInfo = detailInfo;
			if (!Tools.isNull(detailInfo.getImage())) {
				im_detail_pics.setImageCache(mImageCache, detailInfo.getImage());
				// The original image URL is encoded into the query of a clipping request, sized
				// with the same width and 4/9 height as the layout in initDetailView, so the
				// returned bitmap matches the view.
				mImageCache.setDrawableCache(new StringBuilder("http://images.example/api/image/clipping?").append("imageURL=").append(Uri.encode(detailInfo.getImage())).toString(), im_detail_pics, Configs.screenWidth, Configs.screenWidth / 9 * 4);
			}
			favorables = detailInfo.getFavorables();
			blogs = detailInfo.getBlogs();
			comments = detailInfo.getComments();
			actions = detailInfo.getActions();
			films = detailInfo.getFilms();
			detailIntent = detailInfo.getDetailIntent();
			try {
				// The ticket row shows only when the detail carries a DetailIntent and the current
				// channel is the film channel. The channel comes from getNeedAddChannel when
				// Configs.APPCENTER_TO_LIST is set, and otherwise from getCurChannel. A price adds
				// "from N yuan" to the label. Any exception here only leaves the row as it was.
				if (detailIntent != null) {
					ItemInfo info = null;
					if (Configs.APPCENTER_TO_LIST) {
						info = mActivityInterface.getNeedAddChannel();
					} else {
						info = mActivityInterface.getCurChannel();
					}
					if (info != null && info.mId.equals(idFilm)) {
						ll_online_buy_ti.setVisibility(View.VISIBLE);
						if (!Tools.isNull(detailIntent.getPrice())) {
							filmsOnline.setText("在线购票" + detailIntent.getPrice() + "元起");
						} else {
							filmsOnline.setText("在线购票");
						}
					}
				}

			} catch (Exception e) {
			}

			// The describe text is parsed into entries that go into the details list with the
			// rating row. The longer description is collapsed below it behind a toggle. The toggle
			// only appears when both texts parse to something.
			if ((detailInfo.getDescribe() != null) && !"".equals(detailInfo.getDescribe().trim())) {
				ArrayList<DescribeInfo> describes = ParserTool.parserDescribes(detailInfo.getDescribe().trim());
				if (describes != null && describes.size() > 0) {
					MyAdapter adapter = new MyAdapter(mContext, 3, describes, detailInfo.getRating());
					detailViewListView.setAdapter(adapter);
					tv_detail_detail_title.setVisibility(View.VISIBLE);
					ll_view_temp.setVisibility(View.VISIBLE);
					detailViewListView.setVisibility(View.VISIBLE);

					tv_detail_detail_title.setText("详细信息");
					  
					if (detailInfo.getDescription() != null && !"".equals(detailInfo.getDescription().trim())) {
						ArrayList<DescribeInfo> des = ParserTool.parserDescribes(detailInfo.getDescription().trim());
						mnlv_description_main_listview.setAdapter(new MyAdapter(mContext, 3, des));
						tv_detail_content_more.setText("查看更多");
						tv_detail_content_more.setVisibility(View.VISIBLE);
						// The link's own text holds the toggle state: "查看更多" expands the list and
						// switches the text to "收起更多", and any other text collapses the list and
						// switches it back.
						tv_detail_content_more.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (tv_detail_content_more.getText().equals("查看更多")) {
									tv_detail_content_more.setText("收起更多");
									mscroller.startAnimation(mnlv_description_main_listview, true);
								}else{
									mscroller.startAnimation(mnlv_description_main_listview, false);
									tv_detail_content_more.setText("查看更多");
								}
							}
						});

					}
				}
			}
			// Discounts show at most two rows. The title counts the server total, for example
			// "5条优惠团购", and the "more" link appears only when that total exceeds
			// COUNT_FAVORABLE_MAX. The link opens list page 20 with all discounts.
			if (favorables != null && !favorables.getContents().isEmpty()) {
				View viewFavorables = mInflater.inflate(R.layout.layout_detail_main_list, null);
				contentsListView = (MNestedListView) viewFavorables.findViewById(R.id.mnlv_detail_main_listview);

				tv_detail_favorable_title = (TextView) viewFavorables.findViewById(R.id.tv_detail_weibo_favorable_comment_title);
				tv_detail_favorable_more = (TextView) viewFavorables.findViewById(R.id.tv_detail_weibo_favorable_comment_more);
				tv_detail_favorable_title.setText(favorables.getTotal() + "条优惠团购");
				tv_detail_favorable_title.setVisibility(View.VISIBLE);
				contentsListView.setVisibility(View.VISIBLE);

				if (favorables.getTotal() > COUNT_FAVORABLE_MAX) {
					tv_detail_favorable_more.setText("查看更多优惠团购");
					tv_detail_favorable_more.setVisibility(View.VISIBLE);
				} else {
					tv_detail_favorable_more.setVisibility(View.GONE);
				}
				contentsListView.setAdapter(new MyAdapter(mContext, favorables.getContents(), 0));
				rl_detail_weibo_favorable_comment.addView(viewFavorables);
				rl_detail_weibo_favorable_comment.setVisibility(View.VISIBLE);
				tv_detail_favorable_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mActivityInterface.initEachView(20);
						Configs.DETAIL_FROM_ACTION = DETAIL_LIST_FAVORABLES;
						mActivityInterface.setDetailInfo(favorables);
						mActivityInterface.showPage(21, DetailPage.this, 20, -1, MAnimation.push_left_in, MAnimation.push_left_out);
					}
				});

				contentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int index, long arg3) {
						// The discount's actions are scanned in order, and the first one of type
						// IMAGE, SMS, CALL, WEB or TEXT decides what happens and ends the scan.
						// Entries without a type are skipped silently, and unknown types show a
						// toast but let the scan go on. So [OTHER, SMS] shows one toast and then
						// the SMS form, while an empty list shows only the toast.
						DetailContentInfo dc = favorables.getContents().get(index);
						ArrayList<DetailActionInfo> actionss = dc.getActions();
						if (actionss != null && !(actionss.isEmpty())) {
							int inx = 0;
							for (inx = 0; (actionss != null) && (inx < actionss.size()); inx++) {
								if (actionss.get(inx) != null && actionss.get(inx).getType() != null) {
									if (actionss.get(inx).getType().equalsIgnoreCase("IMAGE")) {
										if (actionss.get(inx).getPics() != null && actionss.get(inx).getPics().size() > 0 && !(Tools.isNull(actionss.get(inx).getPics().get(0).trim()))) {
											rl_send_pic_page.setVisibility(View.VISIBLE);
											// The preview view is tagged with the picture URL and
											// the row index before the image cache is asked for
											// the picture, the same tag pattern the list rows use.
											im_download_text_num.setTag(actionss.get(inx).getPics().get(0).trim() + "@" + index);
											im_download_text_num.setImageCache(mImageCache, actionss.get(inx).getPics().get(0).trim());
											mImageCache.setDrawableCache(actionss.get(inx).getPics().get(0).trim(), im_download_text_num);
										} else {
											Toast.makeText(mContext, "未查询可预览信息", Toast.LENGTH_SHORT).show();
										}
										return;
									} else  if (actionss.get(inx).getType().equalsIgnoreCase("SMS")) {
										rl_send_sms_page.setVisibility(View.VISIBLE);
										// Keeps the discount id for the send button in onClick,
										// which passes it to sendSms.
										favorableId = dc.getId();
										return;
									} else if (actionss.get(inx).getType().equalsIgnoreCase("CALL")) {
										try {
											if (!Tools.isNull(actionss.get(inx).getNumber())) {
												// 意图：想启动拨号
												Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + actionss.get(inx).getNumber().trim()));
												mContext.startActivity(intent);
											} else {
												Toast.makeText(mContext, "未查询可预览信息", Toast.LENGTH_SHORT).show();
											}
										} catch (Exception e) {
											Toast.makeText(mContext, "拨打电话出错", Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
										return;
									} else if (actionss.get(inx).getType().equalsIgnoreCase("WEB")) {
										try {
											if (!Tools.isNull(actionss.get(inx).getUrl().trim())) {
												// The URL is handed to the ActivityInterface first,
												// and message 100 then opens the web page 11 that
												// shows it.
												mActivityInterface.setURL(actionss.get(inx).getUrl().trim());
												mHandler.sendEmptyMessage(100);
											} else {
												Toast.makeText(mContext, "未查询可预览信息", Toast.LENGTH_SHORT).show();
											}
										} catch (Exception e) {
											Toast.makeText(mContext, "打开浏览器出错", Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
										return;
									} else if (actionss.get(inx).getType().equalsIgnoreCase("TEXT")) {
										return;
									} else {
										Toast.makeText(mContext, "未查询可预览信息", Toast.LENGTH_SHORT).show();
									}
								}
							}
						} else {
							Toast.makeText(mContext, "未查询可预览信息", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			// Posts show one row, and both the row and the "more" link open list page 20 with all
			// posts; the link only shows when the total is above one.
			if (blogs != null && !blogs.getContents().isEmpty()) {
				View viewBlogs = mInflater.inflate(R.layout.layout_detail_main_list, null);
				blogsListView = (MNestedListView) viewBlogs.findViewById(R.id.mnlv_detail_main_listview);
				blogsListView.setAdapter(new MyAdapter(mContext, blogs.getContents(), 1));
				rl_detail_weibo_favorable_comment.addView(viewBlogs);
				rl_detail_weibo_favorable_comment.setVisibility(View.VISIBLE);

				tv_detail_weibo_title = (TextView) viewBlogs.findViewById(R.id.tv_detail_weibo_favorable_comment_title);
				tv_detail_weibo_more = (TextView) viewBlogs.findViewById(R.id.tv_detail_weibo_favorable_comment_more);
				tv_detail_weibo_title.setText("官方微博动态");
				tv_detail_weibo_title.setVisibility(View.VISIBLE);
				blogsListView.setVisibility(View.VISIBLE);

				blogsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						mActivityInterface.initEachView(20);
						Configs.DETAIL_FROM_ACTION = DETAIL_LIST_BLOGS;
						mActivityInterface.setDetailInfo(blogs);
						mActivityInterface.showPage(21, DetailPage.this, 20, -1, MAnimation.push_left_in, MAnimation.push_left_out);

					}
				});
				tv_detail_weibo_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mActivityInterface.initEachView(20);
						Configs.DETAIL_FROM_ACTION = DETAIL_LIST_BLOGS;
						mActivityInterface.setDetailInfo(blogs);
						mActivityInterface.showPage(21, DetailPage.this, 20, -1, MAnimation.push_left_in, MAnimation.push_left_out);
					}
				});
				if (blogs.getTotal() > COUNT_BOLG_MAX) {
					tv_detail_weibo_more.setText("查看更多微博");
					tv_detail_weibo_more.setVisibility(View.VISIBLE);
				} else {
					tv_detail_weibo_more.setVisibility(View.GONE);
				}

			}
			// Films show at most two rows with their show times. Tapping a row or the "more" link
			// opens list page 20 with all films, marked as DETAIL_LIST_FILMS.
			if (films != null && !films.getContents().isEmpty()) {
				View viewfilms = mInflater.inflate(R.layout.layout_detail_main_list, null);
				filmsListView = (MNestedListView) viewfilms.findViewById(R.id.mnlv_detail_main_listview);
				filmsListView.setAdapter(new MyAdapter(mContext, films.getContents(), 5));
				rl_detail_weibo_favorable_comment.addView(viewfilms);
				rl_detail_weibo_favorable_comment.setVisibility(View.VISIBLE);

				tv_detail_film_title = (TextView) viewfilms.findViewById(R.id.tv_detail_weibo_favorable_comment_title);
				tv_detail_film_more = (TextView) viewfilms.findViewById(R.id.tv_detail_weibo_favorable_comment_more);
				tv_detail_film_title.setText("放映信息");
				tv_detail_film_title.setVisibility(View.VISIBLE);
				filmsListView.setVisibility(View.VISIBLE);

				filmsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						mActivityInterface.initEachView(20);
						Configs.DETAIL_FROM_ACTION = DETAIL_LIST_FILMS;
						mActivityInterface.setDetailInfo(films);
						mActivityInterface.showPage(21, DetailPage.this, 20, -1,MAnimation.push_left_in, MAnimation.push_left_out);
					}
				});
				tv_detail_film_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mActivityInterface.initEachView(20);
						Configs.DETAIL_FROM_ACTION = DETAIL_LIST_FILMS;
						mActivityInterface.setDetailInfo(films);
						mActivityInterface.showPage(21, DetailPage.this, 20, -1, MAnimation.push_left_in, MAnimation.push_left_out);
					}
				});
				if (films.getTotal() > COUNT_FILM_MAX) {
					tv_detail_film_more.setText("查看更多影讯");
					tv_detail_film_more.setVisibility(View.VISIBLE);
				} else {
					tv_detail_film_more.setVisibility(View.GONE);
				}
			}
			// Comments show at most three rows. The title counts the server total, and a tap on a
			// row or on the "more" link opens the full list on page 20.
			if (comments != null && !comments.getContents().isEmpty()) {
				View viewComments = mInflater.inflate(R.layout.layout_detail_main_list, null);
				commentsListView = (MNestedListView) viewComments.findViewById(R.id.mnlv_detail_main_listview);
				tv_detail_comment_title = (TextView) viewComments.findViewById(R.id.tv_detail_weibo_favorable_comment_title);
				tv_detail_comment_more = (TextView) viewComments.findViewById(R.id.tv_detail_weibo_favorable_comment_more);

				commentsListView.setAdapter(new MyAdapter(mContext, comments.getContents(), 2));
				commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						mActivityInterface.initEachView(20);
						Configs.DETAIL_FROM_ACTION = DETAIL_LIST_COMMENTS;
						mActivityInterface.setDetailInfo(comments);
						mActivityInterface.showPage(21, DetailPage.this, 20, -1,MAnimation.push_left_in, MAnimation.push_left_out);

					}
				});
				rl_detail_weibo_favorable_comment.addView(viewComments);
				rl_detail_weibo_favorable_comment.setVisibility(View.VISIBLE);

				tv_detail_comment_title.setText(comments.getTotal() + "条评论");
				tv_detail_comment_more.setText("查看更多评论");
				tv_detail_comment_title.setVisibility(View.VISIBLE);
				commentsListView.setVisibility(View.VISIBLE);
				if (comments.getTotal() > COUNT_COMMENT_MAX) {
					tv_detail_comment_more.setText("查看更多评论");
					tv_detail_comment_more.setVisibility(View.VISIBLE);
				} else {
					tv_detail_comment_more.setVisibility(View.GONE);
				}
				tv_detail_comment_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mActivityInterface.initEachView(20);
						Configs.DETAIL_FROM_ACTION = DETAIL_LIST_COMMENTS;
						mActivityInterface.setDetailInfo(comments);
						mActivityInterface.showPage(21, DetailPage.this, 20, -1,MAnimation.push_left_in, MAnimation.push_left_out);
					}
				});
			}
			// The action list shows every action without a cap. A tap runs WEB or CALL actions.
			// Other types do nothing, and a missing type only shows a toast.
			if (actions != null && !actions.isEmpty()) {
				View viewActions = mInflater.inflate(R.layout.layout_detail_content_action, null);
				actionListView = (MNestedListView) viewActions.findViewById(R.id.mnlv_action_listview);
				actionListView.setAdapter(new MyAdapter(mContext, 4, actions, true));
				rl_detail_weibo_favorable_comment.addView(viewActions);
				actionListView.setVisibility(View.VISIBLE);
				rl_detail_weibo_favorable_comment.setVisibility(View.VISIBLE);
				actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (actions.get(position) != null && actions.get(position).getType() != null) {

							if (actions.get(position).getType().equalsIgnoreCase("WEB")) {
								try {
									if (!Tools.isNull(actions.get(position).getUrl().trim())) {
										mActivityInterface.setURL(actions.get(position).getUrl().trim());
										mHandler.sendEmptyMessage(100);
									} else {
										Toast.makeText(mContext, "没有可用信息!", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(mContext, "拨打电话出错", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							} else if (actions.get(position).getType().equalsIgnoreCase("CALL")) {
								try {
									if (!Tools.isNull(actions.get(position).getNumber().trim())) {
										// 意图：想启动拨号
										Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + actions.get(position).getNumber().trim()));
										mContext.startActivity(intent);
									} else {
										Toast.makeText(mContext, "没有可用信息!", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(mContext, "拨打电话出错", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
						} else {
							Toast.makeText(mContext, "没有可用信息!", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			// Showing these at the end keeps the scroll area and floating buttons hidden until a
			// detail has actually been applied.
			mscroller.setVisibility(View.VISIBLE);
			btn_detail_home.setVisibility(View.VISIBLE);
			btn_detail_showmap.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One adapter class serves every section list. The type code chosen at construction selects
	 * which of the lists below is filled, how many rows getCount reports and which layout getView
	 * inflates. Describe lists may add a rating row in front of their entries.
	 */
	private class MyAdapter extends MNestedListViewAdapter {
		private ArrayList<DetailActionInfo> actions;
		private LayoutInflater mInflater;
		private ArrayList<DetailContentInfo> favorableInfos;
		private ArrayList<DetailContentInfo> bolgInfos;
		private ArrayList<DetailContentInfo> commentInfos;
		private ArrayList<DetailContentInfo> filmInfos;
		private ArrayList<DescribeInfo> describeInfos;
		private Integer mRating = new Integer(0);
		private int mType;

		public MyAdapter(Context context, int type, ArrayList<DescribeInfo> infos) {
			mInflater = LayoutInflater.from(context);
			mType = type;
			describeInfos = infos;
		}

		public MyAdapter(Context context, int type, ArrayList<DescribeInfo> infos, Integer rating) {
			mInflater = LayoutInflater.from(context);
			mType = type;
			describeInfos = infos;
			mRating = rating;
		}

		public MyAdapter(Context context, int type, ArrayList<DetailActionInfo> infos, boolean action) {
			mInflater = LayoutInflater.from(context);
			mType = type;
			actions = infos;
		}

		/**
		 * Used for discounts, posts, comments and films. For any other type code no list is kept,
		 * and getCount reports no rows.
		 */
		public MyAdapter(Context context, ArrayList<DetailContentInfo> infos, int type) {
			mInflater = LayoutInflater.from(context);
			mType = type;
			switch (mType) {
			case TYPE_FAVORABLE_ADAPTER:
				favorableInfos = infos;
				break;
			case TYPE_BOLG_ADAPTER:
				bolgInfos = infos;
				break;
			case TYPE_COMMENT_ADAPTER:
				commentInfos = infos;
			case TYPE_FILM_ADAPTER:
				filmInfos = infos;
				break;
			default:
				break;
			}

		}

		/**
		 * Returns the number of rows, capped per section: 2 discounts, 1 post, 3 comments, 2
		 * films. Describe lists get one extra leading row when the rating is positive, and action
		 * lists show all entries. A null or empty list, or an unknown type, gives 0.
		 */
		@Override
		public int getCount() {
			switch (mType) {
			case TYPE_FAVORABLE_ADAPTER:
				if (favorableInfos == null || favorableInfos.isEmpty()) {
					return 0;
				} else {
					return ((favorableInfos.size() > COUNT_FAVORABLE_MAX) ? COUNT_FAVORABLE_MAX : favorableInfos.size());
				}
			case TYPE_COMMENT_ADAPTER:
				if (commentInfos == null || commentInfos.isEmpty()) {
					return 0;
				} else {
					return ((commentInfos.size() > COUNT_COMMENT_MAX) ? COUNT_COMMENT_MAX : commentInfos.size());
				}
			case TYPE_FILM_ADAPTER:
				if (filmInfos == null || filmInfos.isEmpty()) {
					return 0;
				} else {
					return ((filmInfos.size() > COUNT_FILM_MAX) ? COUNT_FILM_MAX : filmInfos.size());
				}
			case TYPE_DETAIL_ADAPTER:
				if (describeInfos == null || describeInfos.isEmpty()) {
					return 0;
				} else {
					// For example, four describe entries with a rating of 8 give five rows: the
					// rating row and then the four entries.
					if (mRating != null && mRating > 0) {
						return describeInfos.size() + 1;
					} else {
						return describeInfos.size();
					}

				}
			case TYPE_BOLG_ADAPTER:
				if (bolgInfos == null || bolgInfos.isEmpty()) {
					return 0;
				} else {
					return ((bolgInfos.size() > COUNT_BOLG_MAX) ? COUNT_BOLG_MAX : bolgInfos.size());
				}
			case TYPE_ACTION_ADAPTER:
				if (actions == null || actions.isEmpty()) {
					return 0;
				} else {
					return actions.size();
				}
			default:
				break;
			}
			return 0;

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Only a describe list with a positive rating has two row layouts, so converted views of
		 * the rating row are never reused for entry rows.
		 */
		@Override
		public int getViewTypeCount() {
			switch (mType) {
			case TYPE_DETAIL_ADAPTER:
				return (mRating != null && mRating > 0) ? 2 : 1;
			default:
				return 1;
			}
		}

		@Override
		public int getItemViewType(int position) {
			switch (mType) {
			case TYPE_DETAIL_ADAPTER:
				if (position == 0 && mRating != null && mRating > 0) {
					return 0;
				} else {
					return 1;
				}
			default:
				return 1;
			}
		}

		/**
		 * Releases the bitmaps of whichever of the three image views this row has; rows with none
		 * of them are left untouched.
		 */
		@Override
		public void recycle(View view) {
			MyImageView icon = (MyImageView) view.findViewById(R.id.img_title_icon);
			MyImageView weiBoicon = (MyImageView) view.findViewById(R.id.img_content_icon);
			MyImageView filmIcon = (MyImageView) view.findViewById(R.id.img_title_icon_film);
			if (icon != null) {
				icon.recycle();
			}
			if (weiBoicon != null) {
				weiBoicon.recycle();
			}
			if (filmIcon != null) {
				filmIcon.recycle();
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are inflated and filled once, when there is nothing to convert. For discounts,
		 * comments, describe entries and actions all text is set at that point. Posts and films
		 * are filled again on every call in the switch below, which reads the row's holder from
		 * the view's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				switch (mType) {
				case TYPE_FAVORABLE_ADAPTER:
					convertView = mInflater.inflate(R.layout.layout_detail_list_favorable_item, null);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_snippet = (TextView) convertView.findViewById(R.id.tv_snippet);
					holder.tv_name.setText(favorableInfos.get(position).getDescription());
					holder.tv_snippet.setText(favorableInfos.get(position).getFrom() + " " + favorableInfos.get(position).getValidEndTime());
					convertView.setId(position);
					break;
				case TYPE_BOLG_ADAPTER:
					convertView = mInflater.inflate(R.layout.layout_detail_item_weibo, null);
					holder = new ViewHolder();
					holder.icon = (MyImageView) convertView.findViewById(R.id.img_title_icon);
					holder.icon.measure(0, 0);

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(holder.icon.getMeasuredWidth(), holder.icon.getMeasuredHeight());
					holder.icon.setLayoutParams(lp);

					holder.name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.arrow_layout = (LinearLayout) convertView.findViewById(R.id.layout_arrow);
					holder.arrow_layout.setVisibility(View.GONE);
					holder.snippet = (TextView) convertView.findViewById(R.id.tv_snippet);
					holder.content_icon = (MyImageView) convertView.findViewById(R.id.img_content_icon);
					convertView.setTag(holder);
					break;
				case TYPE_FILM_ADAPTER:
					convertView = mInflater.inflate(R.layout.layout_detail_list_film_item, null);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.tv_snippet = (TextView) convertView.findViewById(R.id.tv_snippet);
					holder.img_title_icon_film = (MyImageView) convertView.findViewById(R.id.img_title_icon_film);
					holder.img_title_icon_film.measure(0, 0);

					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(holder.img_title_icon_film.getMeasuredWidth(), holder.img_title_icon_film.getMeasuredHeight());
					holder.img_title_icon_film.setLayoutParams(lp2);

					holder.tv_data_today = (TextView) convertView.findViewById(R.id.tv_data_today);
					holder.tv_times_today = (TextView) convertView.findViewById(R.id.tv_times_today);
					holder.tv_data_tomorrow = (TextView) convertView.findViewById(R.id.tv_data_tomorrow);
					holder.tv_times_tomorrow = (TextView) convertView.findViewById(R.id.tv_times_tomorrow);
					holder.tv_data_after_tomorrow = (TextView) convertView.findViewById(R.id.tv_data_after_tomorrow);
					holder.tv_times_after_tomorrow = (TextView) convertView.findViewById(R.id.tv_times_after_tomorrow);

					convertView.setId(position);
					break;
				case TYPE_COMMENT_ADAPTER:
					convertView = mInflater.inflate(R.layout.layout_detail_list_comment_item, null);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.tv_snippet = (TextView) convertView.findViewById(R.id.tv_snippet);
					holder.tv_name.setText(commentInfos.get(position).getText());
					holder.tv_snippet.setText(commentInfos.get(position).getUserInfo().getUserName());
					holder.tv_time.setText(commentInfos.get(position).getCreatedAt());
					convertView.setId(position);
					break;
				case TYPE_DETAIL_ADAPTER:
					// Row 0 of a rated describe list shows the score as stars instead of an entry.
					if (getItemViewType(position) == 0) {
						if (mRating > 0) {
							convertView = mInflater.inflate(R.layout.layout_detail_list_rating_item, null);
							holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
							holder.rb_ratingBar = (RatingBar) convertView.findViewById(R.id.rb_ratingBar);
							holder.tv_name.setText("评分");
							// Halved and rounded as on the list rows: a rating of 7 gives 4 stars.
							holder.rb_ratingBar.setRating(Math.round(mRating / 2f));
						}
					} else {
						// With a rating row in front, row n shows describe entry n - 1; without
						// one, row n shows entry n.
						if (mRating != null && mRating > 0) {
							convertView = mInflater.inflate(R.layout.layout_detail_content_content, null);
							holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
							holder.tv_snippet = (TextView) convertView.findViewById(R.id.tv_snippet);
							holder.tv_snippet.setText(describeInfos.get(position - 1).getContent());
							// Titles are cut to their first five characters, so "Opening hours"
							// would show as "Openi" while a four-letter title stays whole.
							holder.tv_name.setText((describeInfos.get(position - 1).getTitle().length() >= 5) ? (describeInfos.get(position - 1).getTitle().substring(0, 5)) : (describeInfos.get(position - 1).getTitle()));
							convertView.setId(position);
						} else {
							convertView = mInflater.inflate(R.layout.layout_detail_content_content, null);
							holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
							holder.tv_snippet = (TextView) convertView.findViewById(R.id.tv_snippet);
							holder.tv_snippet.setText(describeInfos.get(position).getContent());
							holder.tv_name.setText((describeInfos.get(position).getTitle().length() >= 5) ? describeInfos.get(position).getTitle().substring(0, 5) : describeInfos.get(position).getTitle());
							convertView.setId(position);
						}
					}
					break;

				case TYPE_ACTION_ADAPTER:
					convertView = mInflater.inflate(R.layout.layout_detail_content_action_item, null);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_detail_action_name);
					holder.iv_detail_action_icon = (ImageView) convertView.findViewById(R.id.iv_detail_action_icon);
					// CALL actions get the phone icon, and every other type, including one with no
					// type, gets the general icon.
					if (actions.get(position).getType() != null && actions.get(position).getType().equalsIgnoreCase("CALL")) {
						holder.iv_detail_action_icon.setBackgroundResource(R.drawable.details_action_icon_call);
					} else {
						holder.iv_detail_action_icon.setBackgroundResource(R.drawable.details_action_icon);
					}
					holder.tv_name.setText(actions.get(position).getCustomLabel());
					convertView.setId(position);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			switch (mType) {
			case TYPE_BOLG_ADAPTER:
				if (bolgInfos.get(position).getIcon() != null) {
					holder.icon.setTag(bolgInfos.get(position).getIcon() + "@" + position);
					holder.icon.setImageCache(mImageCache, bolgInfos.get(position).getIcon());
					mImageCache.setDrawableCache(bolgInfos.get(position).getIcon(), holder.icon);
				}

				if (bolgInfos.get(position).getPublishTime() != null && !Tools.isNull(bolgInfos.get(position).getPublishTime())) {
					holder.tv_time.setText(bolgInfos.get(position).getPublishTime());
				}

				if (!Tools.isNull(bolgInfos.get(position).getName())) {
					holder.name.setText(bolgInfos.get(position).getName());
				}
				if (!Tools.isNull(bolgInfos.get(position).getSnippet())) {
					holder.snippet.setText(bolgInfos.get(position).getSnippet());
				}
				if (!Tools.isNull(bolgInfos.get(position).getPicture())) {
					holder.content_icon.setVisibility(View.VISIBLE);
					holder.content_icon.setTag(bolgInfos.get(position).getPicture() + "@" + position);
					holder.content_icon.setImageCache(mImageCache, bolgInfos.get(position).getPicture());
					mImageCache.setDrawableCache(bolgInfos.get(position).getPicture(), holder.content_icon);
				}

				break;
			case TYPE_FILM_ADAPTER:
				holder.tv_name.setText(filmInfos.get(position).getIntroduce());
				holder.tv_snippet.setText(filmInfos.get(position).getFilmName());

				if (filmInfos.get(position).getRating() != null && filmInfos.get(position).getRating() > 0) {
					holder.tv_time.setText(filmInfos.get(position).getRating() + "分");
				} else {
					holder.tv_time.setText("暂无评分");
				}

				if (filmInfos.get(position).getPicture() != null) {
					holder.img_title_icon_film.setTag(filmInfos.get(position).getPicture() + "@" + position);
					holder.img_title_icon_film.setImageCache(mImageCache, filmInfos.get(position).getPicture());
					mImageCache.setDrawableCache(filmInfos.get(position).getPicture(), holder.img_title_icon_film);
				}
				// The number of actions decides how many day blocks are shown: 0 hides all six
				// views, 1 to 3 show that many days, and more than 3 shows only the first three.
				int times = filmInfos.get(position).getActions().size();
				ArrayList<DetailActionInfo> actionsss = filmInfos.get(position).getActions();

				// show times are listed five per line
				if (times == 0) {
					holder.tv_data_today.setVisibility(View.GONE);
					holder.tv_times_today.setVisibility(View.GONE);
					holder.tv_data_tomorrow.setVisibility(View.GONE);
					holder.tv_times_tomorrow.setVisibility(View.GONE);
					holder.tv_data_after_tomorrow.setVisibility(View.GONE);
					holder.tv_times_after_tomorrow.setVisibility(View.GONE);
				} else if (times == 1) {
					holder.tv_data_today.setVisibility(View.VISIBLE);
					holder.tv_times_today.setVisibility(View.VISIBLE);
					holder.tv_data_tomorrow.setVisibility(View.GONE);
					holder.tv_times_tomorrow.setVisibility(View.GONE);
					holder.tv_data_after_tomorrow.setVisibility(View.GONE);
					holder.tv_times_after_tomorrow.setVisibility(View.GONE);

					holder.tv_data_today.setText(actionsss.get(0).getDate());
					// The times are split on spaces and joined with three spaces, with a line
					// break after every fifth time unless it is the last. So "a b c d e f g"
					// becomes "a   b   c   d   e", a new line, then "f   g   ", while exactly five
					// times give one line.
					String[] times0 = actionsss.get(0).getTimes().split(" ");
					String s0 = "";
					for (int i = 1; times0 != null && i < times0.length + 1; i++) {
						if (i % 5 != 0) {
							s0 += times0[i - 1] + "   ";
						} else {
							s0 += times0[i - 1];
						}
						if (i % 5 == 0 && i != times0.length) {
							s0 += "\n";
						}
					}
					holder.tv_times_today.setText(s0);
				} else if (times == 2) {
					holder.tv_data_today.setVisibility(View.VISIBLE);
					holder.tv_times_today.setVisibility(View.VISIBLE);
					holder.tv_data_tomorrow.setVisibility(View.VISIBLE);
					holder.tv_times_tomorrow.setVisibility(View.VISIBLE);
					holder.tv_data_after_tomorrow.setVisibility(View.GONE);
					holder.tv_times_after_tomorrow.setVisibility(View.GONE);

					String[] times0 = actionsss.get(0).getTimes().split(" ");
					String s0 = "";
					for (int i = 1; times0 != null && i < times0.length + 1; i++) {
						if (i % 5 != 0) {
							s0 += times0[i - 1] + "   ";
						} else {
							s0 += times0[i - 1];
						}
						if (i % 5 == 0 && i != times0.length) {
							s0 += "\n";

						}
					}
					String[] times1 = actionsss.get(1).getTimes().split(" ");
					String s1 = "";
					for (int i = 1; times1 != null && i < times1.length + 1; i++) {
						if (i % 5 != 0) {
							s1 += times1[i - 1] + "   ";
						} else {
							s1 += times1[i - 1];
						}
						if (i % 5 == 0 && i != times1.length) {
							s1 += "\n";
						}
					}

					holder.tv_data_today.setText(actionsss.get(0).getDate());
					holder.tv_times_today.setText(s0);
					holder.tv_data_tomorrow.setText(actionsss.get(1).getDate());
					holder.tv_times_tomorrow.setText(s1);
				} else if (times == 3) {
					holder.tv_data_today.setVisibility(View.VISIBLE);
					holder.tv_times_today.setVisibility(View.VISIBLE);
					holder.tv_data_tomorrow.setVisibility(View.VISIBLE);
					holder.tv_times_tomorrow.setVisibility(View.VISIBLE);
					holder.tv_data_after_tomorrow.setVisibility(View.VISIBLE);
					holder.tv_times_after_tomorrow.setVisibility(View.VISIBLE);
					String s0 = "";
					String[] times0 = actionsss.get(0).getTimes().split(" ");
					for (int i = 1; times0 != null && i < times0.length + 1; i++) {
						if (i % 5 != 0) {
							s0 += times0[i - 1] + "   ";

						} else {
							s0 += times0[i - 1];
						}
						if (i % 5 == 0 && i != times0.length) {
							s0 += "\n";

						}
					}
					String[] times1 = actionsss.get(1).getTimes().split(" ");
					String s1 = "";
					for (int i = 1; times1 != null && i < times1.length + 1; i++) {
						if (i % 5 != 0) {
							s1 += times1[i - 1] + "   ";
						} else {
							s1 += times1[i - 1];
						}
						if (i % 5 == 0 && i != times1.length) {
							s1 += "\n";
						}
					}

					String[] times2 = actionsss.get(2).getTimes().split(" ");
					String s2 = "";
					for (int i = 1; times2 != null && i < times2.length + 1; i++) {
						if (i % 5 != 0) {
							s2 += times2[i - 1] + "   ";
						} else {
							s2 += times2[i - 1];
						}
						if (i % 5 == 0 && i != times2.length) {
							s2 += "\n";
						}
					}

					holder.tv_data_today.setText(actionsss.get(0).getDate());
					holder.tv_times_today.setText(s0);
					holder.tv_data_tomorrow.setText(actionsss.get(1).getDate());
					holder.tv_times_tomorrow.setText(s1);
					holder.tv_data_after_tomorrow.setText(actionsss.get(2).getDate());
					holder.tv_times_after_tomorrow.setText(s2);
				} else {
					holder.tv_data_today.setVisibility(View.VISIBLE);
					holder.tv_times_today.setVisibility(View.VISIBLE);
					holder.tv_data_tomorrow.setVisibility(View.VISIBLE);
					holder.tv_times_tomorrow.setVisibility(View.VISIBLE);
					holder.tv_data_after_tomorrow.setVisibility(View.VISIBLE);
					holder.tv_times_after_tomorrow.setVisibility(View.VISIBLE);
					String s0 = "";
					String[] times0 = actionsss.get(0).getTimes().split(" ");
					for (int i = 1; times0 != null && i < times0.length + 1; i++) {
						if (i % 5 != 0) {
							s0 += times0[i - 1] + "   ";

						} else {
							s0 += times0[i - 1];
						}
						if (i % 5 == 0 && i != times0.length) {
							s0 += "\n";

						}
					}
					String[] times1 = actionsss.get(1).getTimes().split(" ");
					String s1 = "";
					for (int i = 1; times1 != null && i < times1.length + 1; i++) {
						if (i % 5 != 0) {
							s1 += times1[i - 1] + "   ";
						} else {
							s1 += times1[i - 1];
						}
						if (i % 5 == 0 && i != times1.length) {
							s1 += "\n";
						}
					}

					String[] times2 = actionsss.get(2).getTimes().split(" ");
					String s2 = "";
					for (int i = 1; times2 != null && i < times2.length + 1; i++) {
						if (i % 5 != 0) {
							s2 += times2[i - 1] + "   ";
						} else {
							s2 += times2[i - 1];
						}
						if (i % 5 == 0 && i != times2.length) {
							s2 += "\n";
						}
					}

					holder.tv_data_today.setText(actionsss.get(0).getDate());
					holder.tv_times_today.setText(s0);
					holder.tv_data_tomorrow.setText(actionsss.get(1).getDate());
					holder.tv_times_tomorrow.setText(s1);
					holder.tv_data_after_tomorrow.setText(actionsss.get(2).getDate());
					holder.tv_times_after_tomorrow.setText(s2);
				}

				break;
			}
			return convertView;
		}

		class ViewHolder {
			MyImageView icon;
			TextView name;
			LinearLayout arrow_layout;
			TextView snippet;
			MyImageView content_icon;
			TextView tv_name;
			TextView tv_data_today;
			TextView tv_times_today;
			TextView tv_data_tomorrow;
			TextView tv_times_tomorrow;
			TextView tv_data_after_tomorrow;
			TextView tv_times_after_tomorrow;

			TextView tv_time;
			ImageView iv_detail_action_icon; 
			TextView tv_snippet;
			MyImageView img_title_icon_film;
			RatingBar rb_ratingBar;
		}
	}

	/**
	 * Toggles the favorite on the server: an id already in the local provider is deleted there,
	 * and any other id is uploaded. The result in onSearchResponse then updates the provider and
	 * the icons.
	 */
	public void addFavorite(String id) {
		if (isFavorite(id)) {
			if (currSearchKey == 0) {
				currSearchKey = Tools.getRandom();
			}
			mSearcher.deleteFavoritePoi(id, false, currSearchKey);
		} else {
			if (currSearchKey == 0) {
				currSearchKey = Tools.getRandom();
			}
			mSearcher.uploadingFavoritePoi(currentItem.mId, false, currSearchKey);
		}
	}

	/**
	 * Looks the id up in the local favorites provider with the 0 argument that the insert and
	 * delete calls also use, so all three work on the same favorites set.
	 */
	public boolean isFavorite(String id) {
		return FavoriteProviderUtil.checkInFavorite(mContext, 0, id);
	}

	/**
	 * Handles results only when they carry this page's current key. Favorite results also write
	 * the local provider and switch both favorite icons, short links open the share page, and
	 * detail results go to message 12 so setView runs on the handler's thread.
	 */
	@Override
	public void onSearchResponse(SearchResult sr, int searchKey) {
		if (sr != null && searchKey == currSearchKey) {
			Message msg;
			switch (sr.getType()) {
			case Searcher.TYPE_UPLOADING_FAVORITE:
				msg = new Message();
				msg.what = 7;
				// The local favorite is inserted only after the server accepted the upload, and
				// the icons change only when that insert succeeds; the toast text is sent through
				// message 7 either way.
				if (FavoriteProviderUtil.insertPoiInfo(mContext, 0, currentItem)) {
					msg.obj = "收藏成功";
					btn_favorites.setBackgroundResource(R.drawable.icon_favorites_new_pressed);
					iv_detail_change_title_favorable.setBackgroundResource(R.drawable.bg_detail_change_title_collect_press);
				} else {
					msg.obj = "收藏失败";
				}
				mWebHandler.sendMessage(msg);
				break;
			case Searcher.TYPE_DELETE_FAVORITE:
				msg = new Message();
				msg.what = 7;
				if (!Tools.isNull(currentItem.mId)) {
					if (FavoriteProviderUtil.deletePoiInfo(mContext, 0, currentItem.mId)) {
						msg.obj = "取消收藏成功";
						btn_favorites.setBackgroundResource(R.drawable.btn_detail_favorites);
						iv_detail_change_title_favorable.setBackgroundResource(R.drawable.bg__detail_change_title_collect_selector);
					} else {
						msg.obj = "取消收藏失败";
					}
					mWebHandler.sendMessage(msg);
				}
				break;
			case Searcher.TYPE_ERROR_GEOGRAPHIC_LOCATION:
			case Searcher.TYPE_ERROR_NO_GEOGRAPHIC:
				 Toast.makeText(mContext, mContext.getString(R.string.text_submit_success), Toast.LENGTH_SHORT).show();
				break;
			case Searcher.TYPE_SHARE_SHORT_CUT_URL:
				// The short link is read from the "content" field of the result's ItemInfo, and
				// the whole ItemInfo is passed on to page 15.
				ItemInfo shareInfo = sr.getmItemInfo();
				if (shareInfo != null) {
					String shrotUrl = shareInfo.get("content");
					if (Tools.isNull(shrotUrl)) {
						Toast.makeText(mContext, mContext.getString(R.string.text_share_content_fail), Toast.LENGTH_SHORT).show();
					} else {
						mActivityInterface.setShrotInfo(shareInfo);
						mActivityInterface.initEachView(15);
						mActivityInterface.showPage(21, this, 15, -1, MAnimation.push_left_in, MAnimation.push_left_out);
					}
				}
				break;
			// The whole result object goes in the message, and message 12 casts it to DetailInfo
			// before calling setView.
			case Searcher.TYPE_DETAIL_INFO:
				msg = new Message();
				msg.obj = sr;
				msg.what = 12;
				mWebHandler.sendMessage(msg);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onSearchCancel(boolean isCanceled) {

	}

	/**
	 * Uses the same key check as onSearchResponse. Favorite failures send their toast through
	 * message 7, while the other failures show a toast directly; a failed short link only warns
	 * when no URL came back.
	 */
	@Override
	public void onSearchFail(SearchResult sr, int searchKey, boolean mNetState) {
		if (sr != null && searchKey == currSearchKey) {
			Message msg;
			switch (sr.getType()) {
			case Searcher.TYPE_UPLOADING_FAVORITE:
				msg = new Message();
				msg.what = 7;
				msg.obj = "收藏失败";
				mWebHandler.sendMessage(msg);
				break;
			case Searcher.TYPE_DELETE_FAVORITE:
				msg = new Message();
				msg.what = 7;
				msg.obj = "取消收藏失败";
				mWebHandler.sendMessage(msg);
				break;
			case Searcher.TYPE_ERROR_GEOGRAPHIC_LOCATION:
			case Searcher.TYPE_ERROR_NO_GEOGRAPHIC:
				Toast.makeText(mContext, mContext.getString(R.string.text_submit_fail), Toast.LENGTH_SHORT).show();
				break;
			case Searcher.TYPE_SHARE_SHORT_CUT_URL:
				String shrotUrl = sr.getShortURl();
				if (Tools.isNull(shrotUrl)) {
					Toast.makeText(mContext, mContext.getString(R.string.text_share_content_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			case Searcher.TYPE_DETAIL_INFO:
				Toast.makeText(mContext, "网络不给力哦!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The same dialog serves sharing and correction. The caller sets the title and friendsOrErrors
	 * first, then passes the matching row array here.
	 */
	private void shareDialog(String[] arrStr) {
		tell_to_people_list.setAdapter(new MyChoiceAdapter(mContext, arrStr));
		ll_tell_to_people.setVisibility(View.VISIBLE);
		ll_tell_body.startAnimation(MAnimation.zoom_in);
	}

	/**
	 * Lists the given texts plus one final cancel row, so an array of four makes five rows, the
	 * fifth matching case 4 in onItemClick.
	 */
	private class MyChoiceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String[] arrStr;

		public MyChoiceAdapter(Context context, String[] mArrStr) {
			mInflater = LayoutInflater.from(context);
			arrStr = mArrStr;
		}

		// one extra row for the cancel entry
		@Override
		public int getCount() {
			return arrStr != null ? (arrStr.length + 1) : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_tell_to_people_item, null);
				holder = new ViewHolder();
				holder.tv_tell_to_people = (TextView) convertView.findViewById(R.id.tv_tell_to_people);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cancel row is centered and the choices are left-aligned; the gravity is set on
			// every call because converted views may come from either kind of row.
			if (position == arrStr.length) {
				holder.tv_tell_to_people.setText(mContext.getString(R.string.cancel));
				holder.tv_tell_to_people.setGravity(Gravity.CENTER);
			} else {
				holder.tv_tell_to_people.setText(arrStr[position]);
				holder.tv_tell_to_people.setGravity(Gravity.LEFT);
			}
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView tv_tell_to_people;
		}

	}

	// returns description, title and link for the WeChat share
	private ArrayList<String> shareWXContent() {
		// The list holds the content (address, then "，" and the phone when present), the name, and
		// the link. For example, address "Main St" and phone "123" give "Main St，123", and a phone
		// alone gives "，123". With no current item the list holds only the link.
		ArrayList<String> shareContents = new ArrayList<String>();
		ItemInfo itemInfo = currentItem;
		String shareParams = null;
		String share_content = "";
		if (itemInfo != null) {
			if (itemInfo.mId.length() > 0) {
				try {
					shareParams = URLEncoder.encode(itemInfo.mId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			if (itemInfo.mAddress != null && !itemInfo.mAddress.equalsIgnoreCase("")) {
				share_content = share_content + itemInfo.mAddress;
			}

			if (itemInfo.mPhone != null && !itemInfo.mPhone.equalsIgnoreCase("")) {
				share_content = share_content + "，" + itemInfo.mPhone;
			}
			shareContents.add(share_content);
			if (itemInfo.mName != null) {
				shareContents.add(itemInfo.mName);
			} else {
				shareContents.add("");
			}
		}
		shareContents.add(shareUrl + shareParams);
		return shareContents;
	}

	/**
	 * Rows 0 to 3 act according to friendsOrErrors and then close the dialog with the zoom-out
	 * animation; row 4 only closes it.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		switch (position) {
		case 0:
			if (friendsOrErrors.equals("friends")) {
				mWebHandler.sendMessage(mWebHandler.obtainMessage(9, 1, 0));
			} else if (friendsOrErrors.equals("errors")) {
				// Without an item id the method returns before the dialog is closed, so the dialog
				// stays open and nothing is uploaded.
				if (Tools.isNull(currentItem.mId)) {
					return;
				}
				if (currSearchKey == 0) {
					currSearchKey = Tools.getRandom();
				}
				mSearcher.errorCorrectionUpload(currentItem.mId, currSearchKey, Searcher.TYPE_ERROR_NO_GEOGRAPHIC, 3);
			}
			ll_tell_to_people.setVisibility(View.GONE);
			ll_tell_body.startAnimation(MAnimation.zoom_out);
			break;
		case 1:
			if (friendsOrErrors.equals("friends")) {
				mWebHandler.sendMessage(mWebHandler.obtainMessage(9, 2, 0));
			} else if (friendsOrErrors.equals("errors")) {
				if (Tools.isNull(currentItem.mId)) {
					return;
				}
				if (currSearchKey == 0) {
					currSearchKey = Tools.getRandom();
				}
				mSearcher.errorCorrectionUpload(currentItem.mId, currSearchKey, Searcher.TYPE_ERROR_GEOGRAPHIC_LOCATION, 1);
			}
			ll_tell_to_people.setVisibility(View.GONE);
			ll_tell_body.startAnimation(MAnimation.zoom_out);
			break;
		case 2:
			if (friendsOrErrors.equals("friends")) {
				try {//微信分享
					// shareWXContent is built again for each get call. When there is no current
					// item its list has one entry, the get(1) call throws, and the catch ends the
					// share silently.
					if (shareWXContent() != null) {
						mActivityInterface.weiXinShare(shareWXContent().get(0), shareWXContent().get(1), shareWXContent().get(2), mActivityInterface.getDrawable());
					}
				} catch (Exception e) {
				}
			} else if (friendsOrErrors.equals("errors")) {
				mActivityInterface.initEachView(17);
				mActivityInterface.setItemInfo(currentItem);
				mActivityInterface.showPage(21, this, 17, -1, MAnimation.push_left_in, MAnimation.push_left_out);
			}
			ll_tell_to_people.setVisibility(View.GONE);
			ll_tell_body.startAnimation(MAnimation.zoom_out);
			break;
		case 3:
			if (friendsOrErrors.equals("friends")) {
				// An empty message has arg1 = 0, so message 9 keeps the ACTION_SEND intent and
				// lets the user pick any app from the chooser.
				mWebHandler.sendEmptyMessage(9);
			} else if (friendsOrErrors.equals("errors")) {
				mActivityInterface.initEachView(8);
				mActivityInterface.showPage(21, this, 8, -1, MAnimation.push_left_in, MAnimation.push_left_out);
			}
			ll_tell_to_people.setVisibility(View.GONE);
			ll_tell_body.startAnimation(MAnimation.zoom_out);
			break;
		case 4:
			ll_tell_to_people.setVisibility(View.GONE);
			ll_tell_body.startAnimation(MAnimation.zoom_out);
			break;
		default:
			break;
		}
	}

	/**
	 * When the scroll view reports onTop, the compact title bar replaces the floating home and map
	 * buttons and the web menu is hidden; otherwise the buttons return and the title bar goes.
	 * Animations run on both ways.
	 */
	@Override
	public void onTopFloatViewChanged(boolean onTop) {
		if (onTop) {
			ll_detail_change_title.startAnimation(MAnimation.map_in);
			btn_detail_home.startAnimation(MAnimation.map_out);
			btn_detail_showmap.startAnimation(MAnimation.map_out);
			btn_detail_home.setVisibility(View.GONE);
			btn_detail_showmap.setVisibility(View.GONE);
			ll_detail_change_title.setVisibility(View.VISIBLE);
			webview_menu.setVisibility(View.INVISIBLE);
		} else {
			ll_detail_change_title.clearAnimation();
			ll_detail_change_title.startAnimation(MAnimation.map_out);
			ll_detail_change_title.setVisibility(View.GONE);
			webview_menu.setVisibility(View.VISIBLE);
			btn_detail_home.startAnimation(MAnimation.map_in);
			btn_detail_showmap.startAnimation(MAnimation.map_in);
			btn_detail_home.setVisibility(View.VISIBLE);
			btn_detail_showmap.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public void onDestroy() {
		// Images are released in a later pass on the page's handler thread. Everything below runs
		// on the calling thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mImageCache.recycle();
				if (im_detail_pics != null) {
					im_detail_pics.recycle();
				}
				if(ib_big_imgs!=null){
					ib_big_imgs.recycle();
				}
			}
		});

		if (mSearcher != null) {
			mSearcher.hideProgressDialog();
		}
		// The section lists are emptied before the references are dropped, then every container is
		// emptied so the inflated rows and their views are let go.
		if (favorables != null) {
			favorables.getContents().clear();
			favorables = null;
		}
		if (blogs != null) {
			blogs.getContents().clear();
			blogs = null;
		}
		if (comments != null) {
			comments.getContents().clear();
			comments = null;
		}
		if (films != null) {
			films.getContents().clear();
			films = null;
		}
		if (detailIntent != null) {
			detailIntent = null;
		}
		if (poi_detail != null) {
			poi_detail.setVisibility(View.GONE);
		}
		if (rl_detail_main_page != null) {
			rl_detail_main_page.setVisibility(View.GONE);
		}

		if (ll_tell_to_people != null) {
			ll_tell_to_people.removeAllViews();
		}
		if (ll_tell_body != null) {
			ll_tell_body.removeAllViews();
		}
		if (ll_detail_pics != null) {
			ll_detail_pics.removeAllViews();
		}

		if (mscroller != null) {
			mscroller.removeAllViews();
		}
		if (rl_detail_weibo_favorable_comment != null) {
			rl_detail_weibo_favorable_comment.removeAllViews();
		}

		if (contentsListView != null) {
			contentsListView.removeAllViews();
		}
		if (blogsListView != null) {
			blogsListView.removeAllViews();
		}
		if (commentsListView != null) {
			commentsListView.removeAllViews();
		}

		if (detailViewListView != null) {
			detailViewListView.removeAllViews();
		}

		if (ll_detail_address != null) {
			ll_detail_address.removeAllViews();
		}
		if (ll_detail_change_title != null) {
			ll_detail_change_title.removeAllViews();
		}
		if (im_detail_pics != null) {
			im_detail_pics.recycle();
		}
		if (rl_detail_main_page != null) {
			rl_detail_main_page.removeAllViews();
		}

		if (rl_list_channel_404 != null) {
			rl_list_channel_404.removeAllViews();
		}

		if (ll_detail_correction != null) {
			ll_detail_correction.removeAllViews();
		}
		if (ll_detail_action != null) {
			ll_detail_action.removeAllViews();
		}
		
		if(rl_send_pic_page!=null){
			rl_send_pic_page.removeAllViews();
		}
		if(rl_send_sms_page!=null){
			rl_send_sms_page.removeAllViews();
		}
		if(im_download_text_num!=null){
			im_download_text_num.recycle();
		}
		if(rl_detail_main_page!=null){
			rl_detail_main_page.removeAllViews();
		}
	}

	/**
	 * Called by the image saving and SMS sending helpers with their status codes. Every code is
	 * forwarded to mWebHandler, which turns it into a toast.
	 */
	@Override
	public void result(int downloadCode) {
		// START means the sms is still being sent
		if (downloadCode != START) {
			imgIsLoading = false;
		}
		mWebHandler.sendEmptyMessage(downloadCode);
	}

	/**
	 * Cancels a pending removal from an earlier goBack, which would otherwise remove this page
	 * just after it is shown again. It then stores the caller's flag for goBack and takes the item
	 * to show; when the interface has none, the previous item stays.
	 */
	@Override
	public void onAttachedToWindow(int flag, int position) {
		mHandler.removeMessages(1);
		mFlag = flag;
		if (mActivityInterface.getDetailItemInfo() != null) {
			currentItem = mActivityInterface.getDetailItemInfo();
		}
	}

	/**
	 * Loading starts only once the show animation has ended. Suggest results also send their
	 * channel, and both requests allow a one-hour cache. Message 0 fills the header at once from
	 * the item itself, before the details arrive, and an item without an id loads nothing.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		Configs.MAP_TO_WEIBO_DETAIL = false;
		if (currentItem != null && !Tools.isNull(currentItem.mId)) {
			if (currSearchKey == 0) {
				currSearchKey = Tools.getRandom();
			}
			if (Configs.isFromSuggest) {
				String channel = "";
				if (!Tools.isNull(currentItem.get("channel"))) {
					channel = currentItem.get("channel");
				}
				mSearcher.getDetailInfo2(currSearchKey, HttpHandler.CacheType.ONE_HOUR, currentItem.mId, channel);
			} else {
				mSearcher.getDetailInfo(currSearchKey, HttpHandler.CacheType.ONE_HOUR, currentItem.mId);
			}
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Leaves the page and schedules its removal 400 ms later through message 1. With flag 4003 the
	 * map page 2001 is shown again, over page 4 or 5 depending on Configs.DETAOL_FROM_PAGE; other
	 * flags go straight back to the page they name.
	 */
	@Override
	public void goBack() {
		if (mFlag == 4003) {
			// came from the map page
			mActivityInterface.initEachView(2001);
			// For other values of DETAOL_FROM_PAGE only page 2001 is prepared and nothing is
			// shown, but the removal below is still scheduled.
			if (Configs.DETAOL_FROM_PAGE == 0) {
				mActivityInterface.initEachView(4);
				mActivityInterface.showAboutMapPrevious(21, this, 2001, MAnimation.map_out, 1, 4, true);
			} else if (Configs.DETAOL_FROM_PAGE == 1) {
				mActivityInterface.initEachView(5);
				mActivityInterface.showAboutMapPrevious(21, this, 2001, MAnimation.map_out, 1, 5, true);
			}
			mHandler.sendEmptyMessageDelayed(1, 400L);
		} else {
			mActivityInterface.initEachView(mFlag);
			mActivityInterface.showPrevious(21, this, mFlag, MAnimation.push_right_in, MAnimation.push_right_out);
			mHandler.sendEmptyMessageDelayed(1, 400L);
		}
	}

	/**
	 * Fixed position 21 of this page, the same number every showPage, showAboutMapPage and
	 * removeEachView call here passes for it.
	 */
	@Override
	public int getMyViewPosition() {
		return 21;
	}

	/**
	 * Keeps the "n/m" counter in step with the browser. The upper bound is the browser's child
	 * count, and a position beyond it leaves the counter as it was.
	 */
	@Override
	public void onImageChanged(ImageBrowser browser, int oldPosition, int newPosition) {
		if (browser != null && tv_size_index_tip != null && newPosition + 1 <= browser.getChildCount()) {
			tv_size_index_tip.setText((newPosition + 1) + File.separator + browser.getChildCount());
		}
	}

	/**
	 * A tap on a large image does nothing; the browser is closed only with the back key.
	 */
	@Override
	public void onImageClicked(ImageBrowser browser, int position) {
	}
}
