/*
 * Shows one paged list of detail entries for the current item: favorables, weibo posts, comments
 * or films, chosen by Configs.DETAIL_FROM_ACTION. When the page's enter animation ends, the first
 * page is copied from the activity interface's DetailPageInfo into MyAdapter. Tapping the footer
 * row asks Searcher for page pageNum + 1, and onSearchResponse appends the rows only when the
 * reply carries the current search key. A favorable tap acts on its first known action: an image
 * preview overlay for saving, an SMS overlay, the dialer, or a web page. Result codes and
 * navigation requests all go through mHandler, and goBack removes this view 400 ms after sliding
 * away.
 */
package com.ellaza.android.train.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.ICacheToolslListener;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.TitleBar;
import com.ellaza.android.train.common.DetailActionInfo;
import com.ellaza.android.train.common.DetailContentInfo;
import com.ellaza.android.train.common.DetailInfo;
import com.ellaza.android.train.common.DetailPageInfo;
import com.ellaza.android.train.common.ImageCache;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchResult;
import com.ellaza.android.train.common.Searcher;
import com.ellaza.android.train.tools.CacheTools;
import com.ellaza.android.train.tools.DetailTools;
import com.ellaza.android.train.tools.Tools;
import com.ellaza.android.widget.MListView;
import com.ellaza.android.widget.MListViewAdapter;
import com.ellaza.android.widget.MProgressView;

import java.io.File;
import java.util.ArrayList;

/**
 * The page registers itself as the listener for its buttons, list items, TitleBar and Searcher, so
 * those callbacks all share the paging and overlay fields below.
 */
public class DetailListPage extends BasePage implements View.OnClickListener,
		Searcher.OnSearchListener ,AdapterView.OnItemClickListener,ICacheToolslListener{
	/**发送短信成功*/
	private final int SEND_SMS_SUCCESS = 24;
	private Context mContext;
	/**上级页面*/
	private int mFromFlag = -1;
	private TitleBar mTitleBar;
	/**主页按钮*/
	private ImageView btn_home;
	/**图片发送页面*/
	private RelativeLayout rl_send_pic_page;
	/**短信发送页面*/
	private RelativeLayout rl_send_sms_page;
	/**保存图片按钮*/
	private ImageView btn_download_text_download;
	/**关闭短信页面按钮*/
	private ImageButton btn_download_text_cancle;
	/**发送短信按钮*/
	private ImageButton btn_download_text_send;
	/**手机号编辑框*/
	private EditText et_download_text_num;
	/**列表*/
	private MListView mListView ;
	/**图片显示框*/
	private MyImageView im_download_text_num;	
	/**优惠*/
	public final int DETAIL_LIST_FAVORABLES = 7;
	/**相关微博*/
	public final int DETAIL_LIST_BLOGS = 8;
	/**评论*/
	public final int DETAIL_LIST_COMMENTS = 9;
	/**影片*/
	public final int DETAIL_LIST_FILMS = 10;
	private LayoutInflater mInflater;
	private MProgressView mPb_list_footer;
	private TextView mBtn_list_footer ;
	/**
	 * Number of the last page loaded. hasNextPage compares it with pageCount, and onSearchResponse
	 * adds one after each accepted reply.
	 */
	private int pageNum;
	/**
	 * Page size sent with next-page requests. Each reply overwrites it.
	 */
	private int pageSize;
	/**
	 * Total page count. Each reply overwrites it, so the end of the list follows the server's
	 * latest figure.
	 */
	private int pageCount ;
	/**
	 * The rows onItemClick indexes into. It starts as the clone handed to MyAdapter and addData
	 * points it at the adapter's list, so from then on both are the same list and click positions
	 * match the rows.
	 */
	private ArrayList<DetailContentInfo> contents;
	/**
	 * Keeps one next-page request running at a time. Both the response and the fail callbacks
	 * clear it.
	 */
	private boolean contentsIsSearching = false;
	/**
	 * Id of the favorable whose SMS action opened the SMS overlay. The send button passes it to
	 * sendSms.
	 */
	private String favorableId;
	private Searcher mSearcher;
	/**
	 * Random key of the request still waiting for an answer, -1 when there is none. A reply with
	 * any other key is ignored, and a matched reply resets it so a repeat of that reply is
	 * dropped.
	 */
	private int currSearchKey = -1;
	private ImageCache mImageCache;
	private ActivityInterface mActivityInterface;
	/**
	 * Runs on the looper of the thread that built the page. Most codes only show a toast, while
	 * 100 and 0 switch or remove page views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_NO_IMAGE:
				Toast.makeText(mContext, "文件错误!", Toast.LENGTH_SHORT).show();
				rl_send_pic_page.setVisibility(View.GONE);
				break;
			case DOWNLOAD_FAIL:
				Toast.makeText(mContext, "下载失败!", Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOAD_SUCCESS:
				Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
				rl_send_pic_page.setVisibility(View.GONE);
				break;
			case SEND_SMS_EXCEPTION:
				Toast.makeText(mContext, "对不起,程序异常!", Toast.LENGTH_SHORT).show();
				break;
			case START:
				Toast.makeText(mContext, "开始获取...", Toast.LENGTH_SHORT).show();
				break;
			case SEND_SMS_NO_DATA:
				Toast.makeText(mContext, "没有信息!", Toast.LENGTH_SHORT).show();
				break;
			case SEND_SMS_NO_PHONE_NUM:
				Toast.makeText(mContext, "没有输入手机号码!", Toast.LENGTH_SHORT).show();
				break;
			case SEND_SMS_NO_POI:
				Toast.makeText(mContext, "没有位置信息!", Toast.LENGTH_SHORT).show();
				break;
			case SEND_SMS_NO_PHONE:
				Toast.makeText(mContext, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
				break;
			case SEND_SMS_SUCCESS: 
				Toast.makeText(mContext, "发送成功!请注意查收短信", Toast.LENGTH_SHORT).show();
				break;
			case SEND_SMS_FAIL:
				Toast.makeText(mContext, "发送失败!", Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOAD_FILE_ERROR:
				Toast.makeText(mContext, "下载文件错误!", Toast.LENGTH_SHORT).show();
				break;
			// Posted by a WEB action after setURL: view 11 is prepared and slid in, with this page
			// (slot 20) as the one it came from.
			case 100:
				mActivityInterface.initEachView(11);
				mActivityInterface.showPage(20, DetailListPage.this, 
						11, 0, 
						MAnimation.push_left_in, MAnimation.push_left_out);
				break;
			// Posted 400 ms after goBack, once the slide-out has had time to run, to remove this
			// page's view from slot 20.
			case 0:
				mActivityInterface.removeEachView(20);
			default:
				break;
			}
		};
	};
	
	/**
	 * 构造方法
	 */
	public DetailListPage(Context context, View v, ActivityInterface aif) {
		// The constructor only finds views and wires listeners. No data is loaded until
		// onAnimationEnd.
		mContext = context;
		mActivityInterface = aif;
		mInflater = LayoutInflater.from(context);
		mSearcher = new Searcher(context, this);
		mTitleBar = new TitleBar(context, v,this,aif); 
		btn_home = (ImageView)v.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);

		rl_send_pic_page = (RelativeLayout)v.findViewById(R.id.rl_send_pic_page);
		rl_send_sms_page = (RelativeLayout)v.findViewById(R.id.rl_send_sms_page);
		btn_download_text_download = (ImageView)v.findViewById(R.id.btn_download_text_download);
		btn_download_text_cancle = (ImageButton)v.findViewById(R.id.btn_download_text_cancle);
		btn_download_text_send = (ImageButton)v.findViewById(R.id.btn_download_text_send);
		et_download_text_num = (EditText)v.findViewById(R.id.et_download_text_num);
		mListView = (MListView)v.findViewById(R.id.lv_detail_list_list);
		im_download_text_num = (MyImageView)v.findViewById(R.id.im_download_text_num);
		
		
		btn_download_text_download.setOnClickListener(this);
		btn_download_text_send.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		btn_download_text_cancle.setOnClickListener(this);
		
		// One image cache serves the preview overlay and every list row. onDestroy recycles it.
		mImageCache = new ImageCache(context);
	}
	
	@Override
	public void onAttachedToWindow(int fromViewFlag, int fromPage) {
		// Drops a removal still pending from goBack, so coming back within the 400 ms delay does
		// not remove the view that is showing again.
		mHandler.removeMessages(0);
		mFromFlag = fromViewFlag;
		mTitleBar.setFromViewFlag(fromViewFlag,fromPage);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The first page is loaded only after the enter animation has finished. If there is no
		// DetailPageInfo, the list is left as it is.
		DetailPageInfo detailPageInfo = null;
		if(mActivityInterface.getDetailInfo() != null){
			 detailPageInfo  = mActivityInterface.getDetailInfo();
		}
		if (detailPageInfo == null) {
			return;
		}
		
		pageNum = detailPageInfo.getPageNum();
		pageSize = detailPageInfo.getPageSize();
		pageCount = detailPageInfo.getPageCount() ;
		// Turns the list kind into the type string that getContentsNextPage sends. An unknown kind
		// leaves nowListType unchanged.
		switch (Configs.DETAIL_FROM_ACTION) {
		case DETAIL_LIST_FAVORABLES:
			nowListType = "favorables";
			break;
		case DETAIL_LIST_BLOGS:
			nowListType = "weibo";
			break;
		case DETAIL_LIST_COMMENTS:
			nowListType = "comments";
			break;
		case DETAIL_LIST_FILMS:
			nowListType = "film";
			break;
		default:
			break;
		}
		// ArrayList.clone is shallow: appending later pages does not grow the list that
		// DetailPageInfo holds, but the row objects are shared.
		contents = (ArrayList<DetailContentInfo>) detailPageInfo.getContents().clone();
		// An empty first page sets no adapter, so there is no footer row and no way to ask for
		// more pages.
		if (contents != null && contents.size() > 0) {
			try {
				mListView.setAdapter(new MyAdapter(contents,Configs.DETAIL_FROM_ACTION));
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 按键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the image overlay first, then the SMS overlay, and leaves the page only when
		// neither is showing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(rl_send_pic_page != null && rl_send_pic_page.getVisibility() == View.VISIBLE){
				rl_send_pic_page.setVisibility(View.GONE);
			}else if(rl_send_sms_page != null && rl_send_sms_page.getVisibility() == View.VISIBLE){
				rl_send_sms_page.setVisibility(View.GONE);
			}else{
				goBack();
			}
		}
		// Every key is reported as handled, whether or not it was the back key.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			goBack();
			break;
		case R.id.btn_download_text_download:
			try {
				// The SD card is checked first. Without one, nothing is saved and the overlay
				// stays open.
				if (CacheTools.getSDCard() == null) {
					Toast.makeText(mContext, "未检测到SD卡信息!", Toast.LENGTH_SHORT).show();
					return;
				}
				// What gets saved is the drawable the preview currently shows. A null drawable
				// means the image never loaded.
				Drawable previewDrawable = im_download_text_num.getDrawable();
				if (previewDrawable == null) {
					Toast.makeText(mContext, "下载失败!", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// save the shown image
				if (DetailTools.getInstance(mContext).saveDrawable(previewDrawable)) {
					// The path is read again only to build the toast. If it is empty, a message
					// without a path is shown.
					String sdPath = CacheTools.getSDCard();
					if (!Tools.isNull(sdPath)) {
						Toast.makeText(
								mContext,
								"图片已保存至:" + sdPath + File.separator
										+ "/mapbar/accompany/coupons",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(mContext, "图片已保存", Toast.LENGTH_SHORT)
								.show();
					}
					// After a successful save the overlay is hidden and the preview image is
					// released. After a failure both stay, so the user can try again.
					rl_send_pic_page.setVisibility(View.GONE);

					im_download_text_num.recycle();

				} else {
					Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			break;
		case R.id.btn_download_text_send:
			try {
				// An empty number posts SEND_SMS_NO_PHONE_NUM and a malformed one posts SEND_SMS_NO_PHONE. Only a number passing
				// isMobileNO is sent, and the overlay is closed after sending.
				if(Tools.isNull(et_download_text_num.getText().toString())){
					result(SEND_SMS_NO_PHONE_NUM);
					return;
				}else{
					if(Tools.isMobileNO(et_download_text_num.getText().toString())){
						// The SMS overlay is hidden as soon as sendSms returns, without waiting
						// for the send result.
						DetailTools.getInstance(mContext).sendSms(favorableId, 
								et_download_text_num.getText().toString(), null,this);
						if (rl_send_sms_page != null
								&& rl_send_sms_page.getVisibility() == View.VISIBLE) {
							rl_send_sms_page.setVisibility(View.GONE);
						}
					}else{
						result(SEND_SMS_NO_PHONE);
						return;
					}
				}
			} catch (Exception e) {
				// Any exception while sending is reported as SEND_SMS_NO_POI.
				result(SEND_SMS_NO_POI); //没有位置信息
				e.printStackTrace();
			}
			break;
		// Cancel only hides the SMS overlay. The typed number and favorableId are kept.
		case R.id.btn_download_text_cancle:
			if (rl_send_sms_page != null
					&& rl_send_sms_page.getVisibility() == View.VISIBLE) {
				rl_send_sms_page.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSearchResponse(final SearchResult sr, final int searchKey) {
		// The searching flag is cleared even for a stale or null reply, so a later footer tap can
		// start a new request.
		contentsIsSearching = false;
		if (sr != null && searchKey == currSearchKey) {
			currSearchKey = -1;
			switch (sr.getType()) {
			case Searcher.TYPE_DETAIL_LIST_INFO:
				// A result of this type is a DetailInfo, and the only adapter this page sets is
				// MyAdapter, so both casts hold on this path.
				DetailInfo d = (DetailInfo) sr;
				MListViewAdapter adapter = mListView.getAdapter();
				switch (Configs.DETAIL_FROM_ACTION) {
				case DETAIL_LIST_FAVORABLES:
					DetailPageInfo favorablesInfo = d.getFavorables();
					// Taking pageCount and pageSize from each reply lets the total change between
					// pages.
					pageCount = favorablesInfo.getPageCount();
					pageSize = favorablesInfo.getPageSize();
					ArrayList<DetailContentInfo> c = favorablesInfo
							.getContents();
					((MyAdapter) adapter).addData(c);
					adapter.notifyDataSetChanged();
					break;
				case DETAIL_LIST_BLOGS:
					DetailPageInfo blogsInfo = d.getBlogs();
					pageCount = blogsInfo.getPageCount();
					pageSize = blogsInfo.getPageSize();
					((MyAdapter) adapter).addData(blogsInfo.getContents());
					adapter.notifyDataSetChanged();
					break;
				case DETAIL_LIST_COMMENTS:
					DetailPageInfo commentsInfo = d.getComments();
					pageCount = commentsInfo.getPageCount();
					pageSize = commentsInfo.getPageSize();
					((MyAdapter) adapter).addData(commentsInfo.getContents());
					adapter.notifyDataSetChanged();
					break;
				case DETAIL_LIST_FILMS:
					DetailPageInfo filmInfo = d.getComments();
					pageCount = filmInfo.getPageCount();
					pageSize = filmInfo.getPageSize();
					((MyAdapter) adapter).addData(filmInfo.getContents());
					adapter.notifyDataSetChanged();
				default:
					break;
				}
				// For example, with pageNum 1 the request asked for page 2, and this reply makes
				// pageNum 2.
				pageNum = pageNum + 1;
				if (mPb_list_footer != null) {
					mPb_list_footer.stop();
					mPb_list_footer.setVisibility(View.INVISIBLE);
				}
				// If more pages remain, the footer goes back to its tap prompt. On the last page
				// both footer views are hidden, and getCount also stops counting the footer row.
				if (mBtn_list_footer != null && hasNextPage()) {
					mBtn_list_footer.setText("点击加载更多");
				}else if(mBtn_list_footer != null && !hasNextPage()){
					mPb_list_footer.setVisibility(View.GONE);
					mBtn_list_footer.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onSearchCancel(boolean isCanceled) {

	}

	@Override
	public void onSearchFail(SearchResult sr, int searchKey, boolean mNetState) {
		// A reply with a stale key only clears the flag. A matching failure stops the spinner and
		// restores the prompt so the user can tap again, and pageNum is left as it was.
		contentsIsSearching = false;
		if (sr != null && searchKey == currSearchKey) {
			if (mNetState == false) {
					Toast.makeText(mContext, "客官，网络连接异常哦", Toast.LENGTH_LONG)
							.show();
			}
			mPb_list_footer.stop();
			mPb_list_footer.setVisibility(View.INVISIBLE);
			mBtn_list_footer.setText("点击加载更多");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// Only favorables and weibo posts respond to taps. Comment and film rows do nothing.
		switch (Configs.DETAIL_FROM_ACTION) {
		case DETAIL_LIST_FAVORABLES:
			if (contents != null && !contents.isEmpty()) {
				// Guards positions past the data rows, such as the footer row's position, which
				// equals contents.size().
				if(contents.size() <= position){
					return;
				}
				DetailContentInfo favorable = contents.get(position);
				ArrayList<DetailActionInfo> actions = favorable.getActions();
				if (actions == null ||  actions.isEmpty()) {
					Toast.makeText(mContext, "未查询可预览信息", Toast.LENGTH_SHORT).show();
				} else {
					// Actions are walked in order. A handled IMAGE, SMS, CALL, WEB or TEXT action
					// ends the loop with break, null entries are skipped, and an unknown type
					// shows a toast and the loop moves on.
					for (int i = 0; actions != null && i < actions.size(); i++) {
						if (actions.get(i) == null
								|| actions.get(i).getType() == null) {
							continue;
						} else {
							if (actions.get(i).getType()
									.equalsIgnoreCase("IMAGE")) {
								//优惠券
								if (actions.get(i).getPics() == null
										|| actions.get(i).getPics().size() <= 0
										|| Tools.isNull(actions.get(i)
												.getPics().get(0).trim())) {
									Toast.makeText(mContext, "未查询可预览信息",
											Toast.LENGTH_SHORT).show();
									break;
								} else {
									rl_send_pic_page.setVisibility(View.VISIBLE);
									// The preview is tagged url@position before the cache lookup,
									// the same form the list rows use for their images.
									im_download_text_num.setTag(actions.get(i)
											.getPics().get(0).trim()
											+ "@" + position);
									
									im_download_text_num.setImageCache(mImageCache,actions.get(i)
											.getPics().get(0).trim());
									mImageCache.setDrawableCache(actions.get(i)
											.getPics().get(0).trim(), im_download_text_num);
									break;
								}
							} else if (actions.get(i).getType()
									.equalsIgnoreCase("SMS")) {
								//短信发送
								rl_send_sms_page.setVisibility(View.VISIBLE);
								// The favorable id is kept so the SMS send button knows which
								// entry to send.
								favorableId = favorable.getId();
								break;
							} else if (actions.get(i).getType()
									.equalsIgnoreCase("CALL")) {
								//电话
								try {
									if(Tools.isNull(actions.get(i).getNumber())){
										Toast.makeText(mContext, "未查询可预览信息",
												Toast.LENGTH_SHORT).show();
										break;
									}
									// ACTION_DIAL opens the dialer with the number filled in. It
									// does not place the call.
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri.parse("tel:"
													+ actions.get(i).getNumber()
															.trim()));
									mContext.startActivity(intent);
									break;
								} catch (Exception e) {
									Toast.makeText(mContext, "拨打电话出错",
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
									break;
								}
							} else if (actions.get(i).getType()
									.equalsIgnoreCase("WEB")) {
								try {
									
									if(Tools.isNull(actions.get(i).getUrl().trim())){
										Toast.makeText(mContext, "未查询可预览信息",
												Toast.LENGTH_SHORT).show();
										break;
									}
									// The URL is stored on the activity interface first, so the
									// web page shown by handler message 100 can read it.
									mActivityInterface.setURL(actions.get(i).getUrl().trim());
									mHandler.sendEmptyMessage(100);
								} catch (Exception e) {
									Toast.makeText(mContext, "打开浏览器出错",
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
								break;
							} else if (actions.get(i).getType()
									.equalsIgnoreCase("TEXT")) {
								// TEXT actions end the loop without any visible effect.
								break;
							}
							// Reached only for an unknown type. The toast is shown and the loop
							// goes on to the next action.
							Toast.makeText(mContext, "未查询可预览信息", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
			break;
		case DETAIL_LIST_BLOGS:
			// Copies the post into an ItemInfo, adding only the fields that are not empty, then
			// shows page 19 with this page as its origin.
			ItemInfo weiboInfo = new ItemInfo();
			DetailContentInfo weiboI = contents.get(position);
			weiboInfo.mId = weiboI.getId();
			weiboInfo.mName = weiboI.getName();

			if (!Tools.isNull(weiboI.getIcon())) {
				weiboInfo.put("image", weiboI.getIcon());
			}
			if (!Tools.isNull(weiboI.getPublishTime())) {
				weiboInfo.put("publishTime", weiboI.getPublishTime());
			}
			if (!Tools.isNull(weiboI.getLargePic())) {
				weiboInfo.put("largePic", weiboI.getLargePic());
			}
			if (!Tools.isNull(weiboI.getSnippet())) {
				weiboInfo.put("snippet", weiboI.getSnippet());
			}
			if (!Tools.isNull(weiboI.getProfile())) {
				weiboInfo.put("profile", weiboI.getProfile());
			}
			
			mActivityInterface.setItemInfo(weiboInfo);
			mActivityInterface.initEachView(19);
			mActivityInterface.showPage(20, this, 
					19, -1, 
					MAnimation.push_left_in, MAnimation.push_left_out);
			break;
		case DETAIL_LIST_COMMENTS:
			break;
		case DETAIL_LIST_FILMS:
			break;
		default:
			break;
		}
	}
	
	/**获得自身所在序号*/
	@Override
	public int getMyViewPosition() {
		// Fixed slot 20, the same number used in the showPage, showPrevious and removeEachView
		// calls in this class.
		return 20;
	}
	/**返回上一页*/
	@Override
	public void goBack() {
		// Slides back to mFromFlag, then schedules message 0 to remove this view once the
		// slide-out animation has had 400 ms.
		if (mFromFlag != -1) {
			mActivityInterface.showPrevious(20, this, mFromFlag, 
					MAnimation.push_right_in, MAnimation.push_right_out);
			mHandler.sendEmptyMessageDelayed(0, 400);
		}
	}

	/**
	 * Rows come from mContents. While another page exists, one extra footer row at the end lets
	 * the user request it.
	 */
	private class MyAdapter extends MListViewAdapter implements View.OnClickListener {
		public ArrayList<DetailContentInfo> mContents = new ArrayList<DetailContentInfo>();
		/**
		 * The list kind, fixed when the adapter is built. It picks the row layout and how each row
		 * is filled.
		 */
		public int mNowId;

		public MyAdapter(ArrayList<DetailContentInfo> c, int searchWhat) {
			mContents = c;
			mNowId = searchWhat;
		}

		/**
		 * Appends a page and points the outer contents at the same list, so onItemClick keeps
		 * indexing the rows that are shown.
		 */
		public void addData(ArrayList<DetailContentInfo> c) {

			if (mContents == null) {
				mContents = new ArrayList<DetailContentInfo>();
			}
			mContents.addAll(c);
			contents = mContents;
		}

		@Override
		public int getCount() {
			if (mContents == null || mContents.isEmpty()) {
				return 0;
			} else {
				if (hasNextPage()) {
					return mContents.size() + 1;
				}
				return mContents.size();
			}
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public boolean isOnBottomInvisible(int lastVisibleItem) {
			return super.isOnBottomInvisible(lastVisibleItem);
		}

		@Override
		public boolean isEnabled(int position) {
			if (!hasNextPage()) {
				return true;
			}
			return position == getCount() - 1 ? false : super
					.isEnabled(position);
		}

		@Override
		  public void recycle(View view) {
			MyImageView icon = (MyImageView) view.findViewById(R.id.img_title_icon);
			MyImageView weiBoicon = (MyImageView) view.findViewById(R.id.img_content_icon);
			MyImageView filmIcon = (MyImageView) view.findViewById(R.id.img_title_icon_film);
			if(icon != null){
				icon.recycle();
			}
			if(weiBoicon != null){
				weiBoicon.recycle();
			}
			if(filmIcon != null){
				filmIcon.recycle();
			}
			
		  }
		
		@Override
		public int getItemViewType(int position) {
			return hasNextPage() && position == getCount() - 1 ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return hasNextPage() ? 2 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The footer is inflated once. Its progress view and text are kept in the outer fields
			// so that getContentsNextPage and the search callbacks can update them.
			if (hasNextPage() && position == getCount() - 1) {
				if (convertView == null) {
					new ViewHolder();
					convertView = mInflater.inflate(R.layout.layout_list_footer,
							null);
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
			} else {
				// A new row view gets a holder filled from the layout for mNowId. A reused view
				// brings back its holder through its tag.
				if (convertView == null) {
					holder = new ViewHolder();
					switch (mNowId) {
					case DETAIL_LIST_FAVORABLES:
						convertView = mInflater.inflate(
								R.layout.layout_detail_list_favorable_item,
								null);
						TextView tv_name = (TextView) convertView
								.findViewById(R.id.tv_name);
						TextView tv_snippet = (TextView) convertView
								.findViewById(R.id.tv_snippet);
						holder.poiDescription = tv_name;
						holder.poiFrom = tv_snippet;
						convertView.setTag(holder);
						break;
					case DETAIL_LIST_BLOGS:
						convertView = mInflater.inflate(R.layout.layout_detail_list_bolg_item, null);
						holder.icon = (MyImageView) convertView.findViewById(R.id.img_title_icon);
						holder.time = (TextView) convertView.findViewById(R.id.tv_time);
						holder.name = (TextView) convertView.findViewById(R.id.tv_name);
						holder.snippet = (TextView) convertView.findViewById(R.id.tv_snippet);
						holder.content_icon = (MyImageView) convertView.findViewById(R.id.img_content_icon);
						convertView.setTag(holder);
						break;
					case DETAIL_LIST_COMMENTS:
						convertView = mInflater.inflate(
								R.layout.layout_detail_list_comment_item_list,
								null);
						TextView tv_comment = (TextView) convertView
								.findViewById(R.id.tv_name);
						TextView tv_from = (TextView) convertView
								.findViewById(R.id.tv_snippet);
						TextView tv_time = (TextView) convertView
								.findViewById(R.id.tv_time);
						holder.poiDescription = tv_comment;
						holder.poiFrom = tv_from;
						holder.time = tv_time;
						convertView.setTag(holder);
						break;
					case DETAIL_LIST_FILMS:
						convertView = mInflater.inflate(
								R.layout.layout_detail_list_film_item_list,
								null);
						MyImageView img_title_icon_film = (MyImageView) convertView
								.findViewById(R.id.img_title_icon_film);
						TextView tv_name_film = (TextView) convertView
								.findViewById(R.id.tv_name);
						TextView tv_snippet_film = (TextView) convertView
								.findViewById(R.id.tv_snippet);
						TextView tv_times_film = (TextView) convertView
								.findViewById(R.id.tv_time);
						holder.poiFrom = tv_name_film;
						holder.poiDescription = tv_snippet_film;
						holder.time = tv_times_film;
						holder.img_title_icon_film = img_title_icon_film;
						// measure(0, 0) measures with an unspecified size, so the film icon is
						// fixed to its natural size from the layout.
						holder.img_title_icon_film.measure(0, 0);
						RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
								holder.img_title_icon_film.getMeasuredWidth(),
								holder.img_title_icon_film.getMeasuredHeight());
						holder.img_title_icon_film.setLayoutParams(lp2);
						holder.tv_data_today = (TextView)convertView.findViewById(R.id.tv_data_today);
						holder.tv_times_today = (TextView)convertView.findViewById(R.id.tv_times_today);
						holder.tv_data_tomorrow = (TextView)convertView.findViewById(R.id.tv_data_tomorrow);
						holder.tv_times_tomorrow = (TextView)convertView.findViewById(R.id.tv_times_tomorrow);
						holder.tv_data_after_tomorrow = (TextView)convertView.findViewById(R.id.tv_data_after_tomorrow);
						holder.tv_times_after_tomorrow = (TextView)convertView.findViewById(R.id.tv_times_after_tomorrow);
						convertView.setTag(holder);
						break;
					default:
						break;
					}
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				switch (mNowId) {
				case DETAIL_LIST_FAVORABLES:
					if (mContents.get(position).getDescription() != null) {
						holder.poiDescription.setText(mContents.get(position)
								.getDescription());
					}
					if (mContents.get(position).getFrom() != null) {
						holder.poiFrom
								.setText("来自" + mContents.get(position).getFrom());
					}
					break;
				case DETAIL_LIST_BLOGS:
					if (mContents.get(position).getIcon() != null) {
						// Only row 0 shows the avatar. Other rows use INVISIBLE, which keeps the
						// space so the text stays aligned.
						if (position == 0) {
							holder.icon.setVisibility(View.VISIBLE);
							holder.icon.setTag(mContents.get(position).getIcon()
									+ "@" + position);
							holder.icon.setImageCache(mImageCache,mContents.get(position).getIcon());
							mImageCache.setDrawableCache(mContents.get(position).getIcon(), holder.icon);
						}else{
							holder.icon.setVisibility(View.INVISIBLE);
						}
					}
					if (!Tools.isNull(mContents.get(position).getPublishTime())) {
						holder.time.setText(mContents.get(position)
								.getPublishTime());
					}
					if (!Tools.isNull(mContents.get(position).getName())) {
						holder.name.setText(mContents.get(position).getName());
					}
					if (!Tools.isNull(mContents.get(position).getSnippet())) {
						holder.snippet.setText(mContents.get(position)
								.getSnippet());
					}
					// The post picture is shown and loaded only when the row has one.
					if (!Tools.isNull(mContents.get(position).getPicture())) {
						holder.content_icon.setVisibility(View.VISIBLE);
						holder.content_icon.setTag(mContents.get(position)
								.getPicture()
								+ "@" + position);
						holder.content_icon.setImageCache(mImageCache,mContents.get(position).getPicture());
						mImageCache.setDrawableCache(mContents.get(position).getPicture(), holder.content_icon);
					}
					break;
				case DETAIL_LIST_COMMENTS:
					if (mContents.get(position).getText() != null) {
						holder.poiDescription.setText(mContents.get(position)
								.getText());
					}
					if (mContents.get(position).getUserInfo() != null
							&& mContents.get(position).getUserInfo()
									.getUserName() != null) {
						holder.poiFrom.setText(""
								+ mContents.get(position).getUserInfo()
										.getUserName());
					}
					if (mContents.get(position).getCreatedAt() != null) {
						holder.time.setText(""
								+ mContents.get(position).getCreatedAt());
					}
					break;
				case DETAIL_LIST_FILMS:
					holder.poiFrom.setText(mContents.get(position)
							.getIntroduce());
					holder.poiDescription.setText(mContents.get(position)
							.getFilmName());
					// A rating that is missing or not above zero is shown as the no-rating text.
					if (mContents.get(position).getRating() != null
							&& mContents.get(position).getRating().intValue() > 0) {
						holder.time.setText(""
								+ mContents.get(position).getRating() + "分");
					} else {
						holder.time.setText("暂无评分");
					}
					if (mContents.get(position).getPicture() != null) {
						holder.img_title_icon_film.setTag(mContents.get(position)
								.getPicture() + "@" + position);
						holder.img_title_icon_film.setImageCache(mImageCache,mContents.get(position)
								.getPicture());
						mImageCache.setDrawableCache(mContents.get(position).getPicture(), holder.img_title_icon_film);
					}
					
					
					// Each action holds one date and its show times. Up to three dates are shown,
					// and a list longer than three shows its first three.
					int size = mContents.get(position).getActions().size() ;
					ArrayList<DetailActionInfo> showTimes = mContents.get(position).getActions();
					//不包含放映期间，不显示
					if(size == 0){
						holder.tv_data_today.setVisibility(View.GONE);
						holder.tv_times_today.setVisibility(View.GONE);
						holder.tv_data_tomorrow.setVisibility(View.GONE);
						holder.tv_times_tomorrow.setVisibility(View.GONE);
						holder.tv_data_after_tomorrow.setVisibility(View.GONE);
						holder.tv_times_after_tomorrow.setVisibility(View.GONE);
					}else if(size == 1){
						holder.tv_data_today.setVisibility(View.VISIBLE);
						holder.tv_times_today.setVisibility(View.VISIBLE);
						holder.tv_data_tomorrow.setVisibility(View.GONE);
						holder.tv_times_tomorrow.setVisibility(View.GONE);
						holder.tv_data_after_tomorrow.setVisibility(View.GONE);
						holder.tv_times_after_tomorrow.setVisibility(View.GONE);
						
						// The times are split on spaces and joined with three spaces, with a line
						// break after every fifth unless it is the last. Example: a, b, c, d, e,
						// f, g gives "a   b   c   d   e\nf   g   ". Exactly five tokens end at "e"
						// with no break.
						String[] times0 = showTimes.get(0).getTimes().split(" ");
						String s0 = "";
						for(int i = 1 ; times0 != null && i < times0.length + 1 ; i ++){
							if(i % 5 != 0){
								s0 = s0 + times0[i - 1] + "   ";
							}else{
								s0 = s0 + times0[i - 1];
							}
							if(i % 5 == 0 && i != times0.length ){
								s0 = s0 + "\n";
							}
						}
						holder.tv_data_today.setText(showTimes.get(0).getDate());
						holder.tv_times_today.setText(s0);
					}else if(size == 2){
						holder.tv_data_today.setVisibility(View.VISIBLE);
						holder.tv_times_today.setVisibility(View.VISIBLE);
						holder.tv_data_tomorrow.setVisibility(View.VISIBLE);
						holder.tv_times_tomorrow.setVisibility(View.VISIBLE);
						holder.tv_data_after_tomorrow.setVisibility(View.GONE);
						holder.tv_times_after_tomorrow.setVisibility(View.GONE);
						
						String[] times0 = showTimes.get(0).getTimes().split(" ");
						String s0 = "";
						for(int i = 1 ; times0 != null && i < times0.length + 1 ; i ++){
							if(i % 5 != 0){
								s0 = s0 + times0[i - 1] + "   ";
							}else{
								s0 = s0 + times0[i - 1];
							}
							if(i % 5 == 0 && i != times0.length ){
								s0 = s0 + "\n";
							}
						}
						
						String[] times1 = showTimes.get(1).getTimes().split(" ");
						String s1 = "";
						for(int i = 1 ; times1 != null && i < times1.length + 1 ; i ++){
							if(i % 5 != 0){
								s1 = s1 + times1[i - 1] + "   ";
							}else{
								s1 = s1 + times1[i - 1];
							}
							if(i % 5 == 0 && i != times1.length ){
								s1 = s1 + "\n";
							}
						}
						
						holder.tv_data_today.setText(showTimes.get(0).getDate());
						holder.tv_times_today.setText(s0);
						holder.tv_data_tomorrow.setText(showTimes.get(1).getDate());
						holder.tv_times_tomorrow.setText(s1);
					}else if(size == 3){
						holder.tv_data_today.setVisibility(View.VISIBLE);
						holder.tv_times_today.setVisibility(View.VISIBLE);
						holder.tv_data_tomorrow.setVisibility(View.VISIBLE);
						holder.tv_times_tomorrow.setVisibility(View.VISIBLE);
						holder.tv_data_after_tomorrow.setVisibility(View.VISIBLE);
						holder.tv_times_after_tomorrow.setVisibility(View.VISIBLE);
						String[] times0 = showTimes.get(0).getTimes().split(" ");
						String s0 = "";
						for(int i = 1 ; times0 != null && i < times0.length + 1 ; i ++){
							if(i % 5 != 0){
								s0 = s0 + times0[i - 1] + "   ";
							}else{
								s0 = s0 + times0[i - 1];
							}
							if(i % 5 == 0 && i != times0.length ){
								s0 = s0 + "\n";
							}
						}
						
						String[] times1 = showTimes.get(1).getTimes().split(" ");
						String s1 = "";
						for(int i = 1 ; times1 != null && i < times1.length + 1 ; i ++){
							if(i % 5 != 0){
								s1 = s1 + times1[i - 1] + "   ";
							}else{
								s1 = s1 + times1[i - 1];
							}
							if(i % 5 == 0 && i != times1.length ){
								s1 = s1 + "\n";
							}
						}
						
						String[] times2 = showTimes.get(2).getTimes().split(" ");
						String s2 = "";
						for(int i = 1 ; times2 != null && i < times2.length + 1 ; i ++){
							if(i % 5 != 0){
								s2 = s2 + times2[i - 1] + "   ";
							}else{
								s2 = s2 + times2[i - 1];
							}
							if(i % 5 == 0 && i != times2.length ){
								s2 = s2 + "\n";
							}
						}
						
						holder.tv_data_today.setText(showTimes.get(0).getDate());
						holder.tv_times_today.setText(s0);
						holder.tv_data_tomorrow.setText(showTimes.get(1).getDate());
						holder.tv_times_tomorrow.setText(s1);
						holder.tv_data_after_tomorrow.setText(showTimes.get(2).getDate());
						holder.tv_times_after_tomorrow.setText(s2);
					}else{
						holder.tv_data_today.setVisibility(View.VISIBLE);
						holder.tv_times_today.setVisibility(View.VISIBLE);
						holder.tv_data_tomorrow.setVisibility(View.VISIBLE);
						holder.tv_times_tomorrow.setVisibility(View.VISIBLE);
						holder.tv_data_after_tomorrow.setVisibility(View.VISIBLE);
						holder.tv_times_after_tomorrow.setVisibility(View.VISIBLE);
						String[] times0 = showTimes.get(0).getTimes().split(" ");
						String s0 = "";
						for(int i = 1 ; times0 != null && i < times0.length + 1 ; i ++){
							if(i % 5 != 0){
								s0 = s0 + times0[i - 1] + "   ";
							}else{
								s0 = s0 + times0[i - 1];
							}
							if(i % 5 == 0 && i != times0.length ){
								s0 = s0 + "\n";
							}
						}
						
						String[] times1 = showTimes.get(1).getTimes().split(" ");
						String s1 = "";
						for(int i = 1 ; times1 != null && i < times1.length + 1 ; i ++){
							if(i % 5 != 0){
								s1 = s1 + times1[i - 1] + "   ";
							}else{
								s1 = s1 + times1[i - 1];
							}
							if(i % 5 == 0 && i != times1.length ){
								s1 = s1 + "\n";
							}
						}
						
						String[] times2 = showTimes.get(2).getTimes().split(" ");
						String s2 = "";
						for(int i = 1 ; times2 != null && i < times2.length + 1 ; i ++){
							if(i % 5 != 0){
								s2 = s2 + times2[i - 1] + "   ";
							}else{
								s2 = s2 + times2[i - 1];
							}
							if(i % 5 == 0 && i != times2.length ){
								s2 = s2 + "\n";
							}
						}
						
						holder.tv_data_today.setText(showTimes.get(0).getDate());
						holder.tv_times_today.setText(s0);
						holder.tv_data_tomorrow.setText(showTimes.get(1).getDate());
						holder.tv_times_tomorrow.setText(s1);
						holder.tv_data_after_tomorrow.setText(showTimes.get(2).getDate());
						holder.tv_times_after_tomorrow.setText(s2);
					}
					break;
				default:
					break;
				}
				// The row's view id is set to its position each time the row is bound.
				convertView.setId(position);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_list_footer:
			case R.id.btn_list_footer:
				getContentsNextPage();
				break;
			default:
				break;
			}
		}

		/**
		 * One holder covers all four layouts, and each layout fills only the fields it uses.
		 * Favorables use poiDescription and poiFrom, posts use icon, time, name, snippet and
		 * content_icon, and films add the three date and time pairs.
		 */
		class ViewHolder {
			MyImageView icon;
			TextView poiFrom;
			TextView poiDescription;
			TextView time;
			MyImageView content_icon;
			TextView snippet;
			TextView name;
			MyImageView img_title_icon_film;
			TextView tv_data_today;
			TextView tv_times_today;
			TextView tv_data_tomorrow;
			TextView tv_times_tomorrow;
			TextView tv_data_after_tomorrow;
			TextView tv_times_after_tomorrow;
		}
	}

	/**
	 * The list type sent with next-page requests. It is set in onAnimationEnd from the list kind.
	 */
	private String nowListType;

	/**
	 * True while the last page loaded is below the total. For example, pageNum 2 with pageCount 2
	 * gives false.
	 */
	public boolean hasNextPage() {
		return pageNum < pageCount;
	}

	/**
	 * Starts the footer spinner and draws a fresh random key. It then asks for page pageNum + 1
	 * for the detail item's id, using an empty ItemInfo when the activity interface has none.
	 * pageNum itself only advances when the reply is accepted.
	 */
	public void getContentsNextPage() {
		if (hasNextPage() && !contentsIsSearching) {
			mPb_list_footer.setVisibility(View.VISIBLE);
			mBtn_list_footer.setText("正在努力加载");
			mPb_list_footer.setImageResource(R.drawable.ic_footer_bg);
			mPb_list_footer.start();
			currSearchKey = Tools.getRandom();
			ItemInfo currentItem = new ItemInfo();
			if(mActivityInterface.getDetailItemInfo() != null){
				currentItem= mActivityInterface.getDetailItemInfo();
			}
			mSearcher.getDetailContntsNextPage(currentItem.mId, currSearchKey,
					nowListType, pageNum + 1, pageSize);
			// The flag is set after the request has been handed to mSearcher. Both callbacks clear
			// it.
			contentsIsSearching = true;
		}
	}
	
	/**
	 * 下载及发送结果回调
	 */
	@Override
	public void result(int downloadCode) {
		// Codes are posted to mHandler, so the toasts and visibility changes run on the looper
		// thread the handler was created on. 21–32 show messages, and 0 and 100 drive
		// navigation.
		mHandler.sendEmptyMessage(downloadCode);
	}

	@Override
	public void onDestroy() {
		// The image cache is recycled on a background thread, so onDestroy does not wait for it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//回收图片
				mImageCache.recycle();
			}
		}).start();
		
		if(mSearcher != null){
			mSearcher.hideProgressDialog();
		}
		// contents is the adapter's own list once the adapter is set, so clearing it also empties
		// the adapter's data.
		contents.clear();
		mListView.removeAllViews();
	}
}
