/*
 * Builds query-string URLs for POI, channel, comment, favorite, feedback, city, detail and update
 * calls, runs each through a SimpleHttpHandler, parses the UTF-8 reply with SearchParse and
 * reports to one OnSearchListener. Each request family owns its own handler field, and most
 * helpers cancel the previous request in that field before starting a new one. Callbacks post
 * Messages (usually what = a MSG_FLAG_* or result code, arg1 = request type, arg2 = the caller's
 * searchKey) to Handlers that call the listener, hide the shared progress dialog and roll back
 * paging. Paging and retry state lives in instance fields that builders set and callbacks
 * recompute, so requests issued on one Searcher share and overwrite it.
 */
package com.ellaza.android.train.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.net.HttpURLConnection;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.R;
import com.ellaza.android.train.net.SimpleHttpHandler;
import com.ellaza.android.train.tools.CacheTools;
import com.ellaza.android.train.tools.Tools;
import com.ellaza.android.train.ui.CustomProgressDialog;
import com.ellaza.user.api.AuthorizeManager;

public class Searcher {
	/**
	 * Outcome codes posted by the network callbacks as Message.what to mHandler and mSinaHandler;
	 * mUpdateHandler receives them in arg1 instead, because its what carries the request type.
	 */
	private static final int MSG_FLAG_HAVEDATA = 30;
	private static final int MSG_FLAG_NODATA = 40;
	/**
	 * Posted only by getDataFromNet, delayed 2000 ms, when the server's result field is 3 and
	 * retries remain; mHandler then re-issues the same search instead of reporting.
	 */
	private static final int MSG_FLAG_NODATA_REFESH = 60;
	private static final int MSG_FLAG_NET_FAILED = 70;
	/**
	 * Request kinds: stored in mType, passed as type to the fetch helpers, copied into msg.arg1
	 * and SearchResult.setType, and switched on to pick the parser and the listener path.
	 */
	public static final int TYPE_SEARCH_NORMAL = 0;
	public static final int TYPE_SEARCH_CHANNEL_TYPE = 1;
	public static final int TYPE_SEARCH_CHANNEL = 2;
	public static final int TYPE_SEARCH_CHANNEL_POI = 3;
	public static final int TYPE_SEARCH_CHANNEL_FILTER = 4;
	public static final int TYPE_SEARCH_CHANNEL_POI_ALERT = 5;
	public static final int TYPE_SEARCH_NEARYBY_POI = 6;
	public static final int TYPE_SEARCH_CHANNEL_POI_NEXT = 7;
	public static final int TYPE_SEARCH_SUGGEST = 8;
	public static final int TYPE_SEARCH_SINGLE_CHANNEL = 9;
	public static final int TYPE_SEARCH_ALLCATEGORYS = 10;
	public static final int TYPE_UPLOADING_FAVORITE = 11;
	public static final int TYPE_DELETE_FAVORITE = 12;
	public static final int TYPE_SHARE_POI = 13;
	public static final int TYPE_ERROR_GEOGRAPHIC_LOCATION = 14;
	public static final int TYPE_ERROR_NO_GEOGRAPHIC = 15;
	public static final int TYPE_ERROR_GEOGRAPHIC_INFO = 16;
	public static final int TYPE_APP_REFRESH_CHANNELS = 17;
	public static final int TYPE_SHARE_SHORT_CUT_URL = 18;
	public static final int TYPE_GET_FAVORITE_LIST = 19;
	public static final int TYPE_COMMENTS_POIS = 20;
	public static final int TYPE_CREATE_COMMENT = 21;// 点评
	public static final int TYPE_REPOST_POI = 22;// 转发
	public static final int TYPE_WEIBO_COLLECTION = 23;// 微博收藏收藏
	public static final int TYPE_WEIBO_COLLECTION_CANCLE = 24;// 微博收藏收藏取消
	public static final int TYPE_WEIBO_BIND_DATA = 25;// 微博绑定提交数据
	public static final int TYPE_COMMENTS_NEXT_POIS = 26;// 评论下一页
	public static final int TYPE_CITY_CHANNELS_LIST = 27;// 城市
	public static final int TYPE_DETAIL_INFO = 28;// 详细信息
	public static final int TYPE_DETAIL_LIST_INFO = 29;// 详细信息详情列表
	public static final int TYPE_UPDATE_INFO = 30;// 版本更新
	public static final int TYPE_UPDATE_APK = 31;// apk更新
	public static final int TYPE_CHECK_PUSH_CHANNELS = 32;// 消息推送频道
	public static final int TYPE_CHECK_APP_CHANNELS = 33;// 频道
	public static final int TYPE_FEEDBACK_INFO = 34;// 反馈
	public static final int TYPE_CITY_BUSINESS_INFO = 35;// 根据城市搜索商圈信息
	public static final int TYPE_ALL_CITY_INFO = 36;// 所有城市信息
	public static final int TYPE_FILTER_CHANGED = 37;// 筛选切换
	public static boolean canceled = false;
	/**
	 * Base that the request builders prepend. Query values are concatenated as given, with no URL
	 * encoding, so callers pass values that are already safe inside a query string.
	 */
	public static final String serverAddrs = "http://search.example/api/";
	public static final String shareShortUrl = "http://short.example/shorturl/";
	public static final String detailImageAddrs = "http://search.example/api/image/clipping?";
	public static final String img_compress_url = "http://search.example/api/image/compress?";
	/**
	 * Base URL of the current list without paging parameters; stored by the first-page searches so
	 * searchNextPage can append start, rows and pageNum to it.
	 */
	private String mMyUrl;
	/**
	 * Page size for the list and comment paging. It is the divisor for mAllPage and mSinaAllPage,
	 * so a zero set through setSearchParam makes the next page-count computation throw
	 * ArithmeticException.
	 */
	private int mRowNum = 10;
	/**
	 * Total page count, recomputed from a reply's getAllCount() as a rounded-up division by
	 * mRowNum.
	 */
	private int mAllPage;
	/**
	 * Current one-based page; incremented before a next-page request and stepped back by resetPage
	 * when that request fails or returns nothing.
	 */
	private int mPage;
	private int mType;
	/**
	 * Built once at construction from Configs.screenWidth and Configs.screenHeight, so later
	 * changes to those values do not reach URLs built by this instance.
	 */
	private String mScreenParmer = "&width=" + Configs.screenWidth + "&height=" + Configs.screenHeight;
	private String mResize = "&resize=true";
	private Context mContext;
	private OnSearchListener mOnSearchListener;
	private CustomProgressDialog progressDialog;
	private SimpleHttpHandler mSimpleHttpHandler;// POI搜索
	private SimpleHttpHandler httpHandler;// 搜索频道内具体POI
	private SimpleHttpHandler mWeibohttpHandler;// 微博搜索
	private SimpleHttpHandler mUploadinghttpHandler;// 收藏上传
	/**
	 * Range value taken from the server reply and sent back as currentRange on next-page requests;
	 * the new-search builders reset it to 0.
	 */
	private int mCurrentRange = 0;
	/**
	 * Copied from SearchResult.isRangeMore() on every getDataFromNet reply; it keeps hasNextPage
	 * true past the last page and turns a no-data list reply into onSearchFail with haveData true.
	 */
	private boolean mRangeMore = false;
	private String mKey;
	private String mChannelId;
	private double mLat;
	private double mLng;
	private String mFilter;
	/**
	 * Maximum number of automatic retries for a reply whose result field is 3; refreshNum counts
	 * retries so far and is also sent to the server in the URL.
	 */
	private int refresh_Count = 2;
	private int refreshNum = 0;
	/**
	 * searchKey of the last retryable request, kept so mHandler can re-issue it with the same key.
	 */
	private int againSearchKey = 0;
	/**
	 * Separate paging counters for the comment lists fetched through getSinaDataFromNet,
	 * independent of mPage and mAllPage.
	 */
	private int mSinaPage = 1;// 点评评论 分页
	private int mSinaAllPage = 1;// 点评评论 总页
	/**
	 * Cache mode of the last single-channel or nearby search, reused by searchNextPage and by the
	 * retries mHandler issues.
	 */
	private HttpHandler.CacheType mCacheType = HttpHandler.CacheType.NOCACHE;
	/**
	 * Set when the user presses back on the progress dialog; it stops pending result-3 retries and
	 * is cleared each time a new dialog is shown.
	 */
	private boolean isProgressCancel = false;
	/**
	 * Set when a list, clone, category or detail-list request starts and cleared after mHandler
	 * handles a message; resetPage uses it to undo a page increment at most once.
	 */
	private boolean isSearching = false;// 是否正在搜索
	private boolean isSinaSearching = false;// 是否正在微博搜索
	private SimpleHttpHandler allCategorysHttpHandler;// 频道搜索
	private SimpleHttpHandler mDetailListHttpHandler;// 详情列表
	private SimpleHttpHandler checkUpdateHttpHandler;// 更新检测

	/**
	 * Context is used for the HTTP handlers, the progress dialog and string resources.
	 * mFavoriteHandler, mUpdateHandler and parts of mHandler call the listener without a null
	 * check, so it must be non-null when those paths run.
	 */
	public Searcher(Context context, OnSearchListener listener) {
		mContext = context;
		mOnSearchListener = listener;
	}

	/**
	 * Restores paging state, for example when a screen reopens a list it had already loaded.
	 * Values are stored without checks, and url becomes the base that searchNextPage extends.
	 */
	public void setSearchParam(String url, int allPage, int page, int type, int rowNum,
			int sinaPage, int sinaAllPage) {
		mMyUrl = url;
		mAllPage = allPage;
		mPage = page;
		mType = type;
		mRowNum = rowNum;
		mSinaPage = sinaPage;
		mSinaAllPage = sinaAllPage;
	}

	public String getUrl() {
		return mMyUrl;
	}

	/**
	 * Advances to the next page, or wraps to page 1 when mPage has reached mAllPage. Example:
	 * mPage 1, mAllPage 3, mRowNum 10 gives mPage 2 and the query start=20&rows=10&pageNum=2.
	 * Builds on mMyUrl, so a first-page search or setSearchParam must have set it; mHandler also
	 * calls this again on a result-3 retry using the stored mKey.
	 */
	public void searchNextPage(String key, int searchKey) {

		mKey = key;
		againSearchKey = searchKey;
		if (hasNextPage2()) {
			mPage = mPage + 1;
		} else {
			mPage = 1;
		}
		int startIndex = mPage * mRowNum;
		mType = TYPE_SEARCH_CHANNEL_POI_NEXT;
		StringBuffer urlSb = new StringBuffer(getUrl());
		urlSb.append("&start=" + startIndex + "&rows=" + mRowNum + "&pageNum=" + mPage
				+ mScreenParmer + mResize + "&currentRange=" + mCurrentRange + "&refreshNum="
				+ refreshNum);
		getDataFromNet(urlSb.toString(), mCacheType, key, mType, true, 0, searchKey);
	}
	
	
	/**
	 * Increments mSinaPage before sending, and resetSinaPage steps it back if the reply has no
	 * data or fails. Setting mRowNum to 10 also changes the page size used by the main list.
	 */
	public void searchSinaNextPage(String poiId,String token, int searchKey) {
		mSinaPage = mSinaPage + 1;
		mRowNum = 10;
		mType = TYPE_COMMENTS_NEXT_POIS;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("comment/list?id=" + poiId + "&token=" + token + "&resize=true&pageNum=" + mSinaPage + "&pageSize=" + mRowNum);
		getSinaDataFromNet(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey);
	}

	/**
	 * Also true while the server reports more range, whereas hasNextPage2 looks only at the page
	 * count; searchNextPage uses hasNextPage2 to decide whether to advance or wrap.
	 */
	public boolean hasNextPage() {
		return mPage < mAllPage || mRangeMore;
	}
	public boolean hasNextPage2() {
		return mPage < mAllPage ;
	}

	public boolean hasSinaNextPage() {
		return mSinaPage < mSinaAllPage;
	}

	public boolean isFirstPage() {
		return mPage == 1;
	}

	public boolean isSinaFirstPage() {
		return mSinaPage == 1;
	}

	/**
	 * Undoes a page increment when a request ends without data; the isSearching check makes it act
	 * once per request, and mPage never drops below 1.
	 */
	public void resetPage() {
		if (isSearching) {
			isSearching = false;
			if (mPage > 1) {
				mPage = mPage - 1;
			}
		}
	}
	/**
	 * Same rollback for mSinaPage, guarded by isSinaSearching, which mSinaHandler clears after
	 * each message.
	 */
	public void resetSinaPage() {
		if (isSinaSearching) {
			isSinaSearching = false;
			if (mSinaPage > 1) {
				mSinaPage = mSinaPage - 1;
			}
		}
	}
	/**
	 * 得到所有频道类型
	 * 
	 * @param searchKey
	 */
	public void searchChannelType(String key, int searchKey) {
		mPage = 1;
		// This size only affects the mAllPage that getDataFromNet computes from the reply; the URL
		// itself sends no paging parameters.
		mRowNum = 20;
		mType = TYPE_SEARCH_CHANNEL_TYPE;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("category?width=" + Configs.screenWidth + "&height=" + Configs.screenHeight);
		getDataFromNet(urlSb.toString(), HttpHandler.CacheType.NOCACHE, key, mType, true, 0,
				searchKey);
	}

	/**
	 * 得到频道列表
	 * 
	 * @param key
	 * @param typeId 商圈入口搜索时为空
	 * @param searchKey
	 */
	public void searchChannelForTypeId(String key, String typeId, int searchKey) {
		mPage = 1;
		mRowNum = 20;
		mType = TYPE_SEARCH_CHANNEL;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		// Only the category branch stores mMyUrl, so later paging builds on the category URL
		// without pageSize and pageNum.
		if (typeId == null) {// 商圈入口搜索
			mRowNum = 100;// 商圈入口搜索时提高上限
			urlSb.append("category/channels?pageSize=" + mRowNum + "&pageNum=" + mPage
					+ mScreenParmer + mResize+"&nick=false");
		} else {
			urlSb.append("category/channels?category=" + typeId);
			mMyUrl = urlSb.toString();
			urlSb.append("&pageSize=" + mRowNum + "&pageNum=" + mPage + mScreenParmer + mResize+"&nick=false");
		}
		getDataFromNet(urlSb.toString(), HttpHandler.CacheType.NOCACHE, key, mType, true, 0,
				searchKey);
	}

	/**
	 * 首页搜索单频道
	 * @param key
	 * @param channelId
	 * @param lat
	 * @param lng
	 * @param filter
	 * @param searchKey
	 * @param cacheType
	 */
	public void searchPoiForSingle(final String key, String channelId, double lat, double lng,
			String filter, int searchKey, HttpHandler.CacheType cacheType) {
		// Stores every argument so mHandler can repeat this exact call when the server answers
		// with result 3. refreshNum is not reset here, so a retry sends its count, for example
		// refreshNum=1 on the first retry. The filter string is appended directly after the
		// channel, so it must carry its own & separators.
		mCurrentRange = 0;// 重新搜索需要重置当前搜索范围
		mKey = key;
		mChannelId = channelId;
		againSearchKey = searchKey;
		mLat = lat;
		mLng = lng;
		mFilter = filter;
		mPage = 1;
		mRowNum = 10;
		mCacheType = cacheType;
		mType = TYPE_SEARCH_CHANNEL_POI_ALERT;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("channels/data?lng=" + lng + "&lat=" + lat + "&channel=" + channelId + filter);
		mMyUrl = urlSb.toString();
		urlSb.append("&pageSize=" + mRowNum + "&pageNum=" + mPage + mScreenParmer + mResize
				+ "&refreshNum=" + refreshNum);
		// userId is added only to the sent URL, not to mMyUrl, so next-page requests built by
		// searchNextPage do not include it.
		if (AuthorizeManager.isLogin()) {
			String userId = AuthorizeManager.getUserId();
			urlSb.append("&userId=" + userId);
		}
		getDataFromNet(urlSb.toString(), cacheType, key, mType, true, 0, searchKey);
	}
	
	/**
	 * Same request as the seven-argument searchPoiForSingle, but typed TYPE_FILTER_CHANGED, so the
	 * listener can tell a filter change apart and mHandler retries through this method.
	 */
	public void searchPoiForSingleFilterChanged(final String key, String channelId, double lat, double lng,
			String filter, int searchKey, HttpHandler.CacheType cacheType) {
		mCurrentRange = 0;// 重新搜索需要重置当前搜索范围
		mKey = key;
		mChannelId = channelId;
		againSearchKey = searchKey;
		mLat = lat;
		mLng = lng;
		mFilter = filter;
		mPage = 1;
		mRowNum = 10;
		mCacheType = cacheType;
		mType = TYPE_FILTER_CHANGED;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("channels/data?lng=" + lng + "&lat=" + lat + "&channel=" + channelId + filter);
		mMyUrl = urlSb.toString();
		urlSb.append("&pageSize=" + mRowNum + "&pageNum=" + mPage + mScreenParmer + mResize
				+ "&refreshNum=" + refreshNum);
		if (AuthorizeManager.isLogin()) {
			String userId = AuthorizeManager.getUserId();
			urlSb.append("&userId=" + userId);
		}
		
		getDataFromNet(urlSb.toString(), cacheType, key, mType, true, 0, searchKey);
	}

	/**
	 * 商圈入口单频道搜索
	 * 
	 * @param key
	 * @param channelId
	 * @param lat
	 * @param lng
	 * @param searchKey
	 */
	public void searchPoiForSingle(String key, String channelId, double lat, double lng,int searchKey) {
		mPage = 1;
		mRowNum = 20;
		mType = TYPE_SEARCH_CHANNEL_POI;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("channels/data?lng=" + lng + "&lat=" + lat + "&channel=" + channelId);
		mMyUrl = urlSb.toString();
		urlSb.append("&pageSize=" + mRowNum + "&pageNum=" + mPage + mScreenParmer + mResize);
		getDataFromNetClone(urlSb.toString(), HttpHandler.CacheType.NOCACHE, key, mType, true, 0,
				searchKey);
	}

	/**
	 * 频道筛选动态信息
	 * 
	 * @param key
	 * @param channelId
	 * @param searchKey
	 */
	public void searchChannelFilter(String key, String channelId, int searchKey) {
		// Leaves mType unchanged and caches for one day. mHandler never hides the dialog for
		// TYPE_SEARCH_CHANNEL_FILTER, so a filter reply leaves a dialog opened by a parallel list
		// search in place.
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("channels/filter/config/?channel=" + channelId + mScreenParmer + mResize);
		getDataFromNetClone(urlSb.toString(), HttpHandler.CacheType.ONE_DAY, key,
				TYPE_SEARCH_CHANNEL_FILTER, true, 0, searchKey);
	}

	/**
	 * 周边一级频道关键字模糊搜索
	 * 
	 * @param keyValue
	 * @param mChannel
	 * @param lat
	 * @param lng
	 * @param searchKey
	 * @param cacheType
	 */
	public void searchNearyByPois(final String keyValue, String mChannel, double lat, double lng,
			int searchKey, HttpHandler.CacheType cacheType) {
		// Starts a fresh search: range, retry count and page are reset. key is passed as null, and
		// getDataFromNet marks the reply as having data when isForward is set, even if its count
		// is zero.
		mCurrentRange = 0;// 重新搜索需要重置当前搜索范围
		refreshNum = 0;
		mPage = 1;
		mRowNum = 10;
		mCacheType = cacheType;
		mType = TYPE_SEARCH_NEARYBY_POI;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("search/pois?lng=" + lng + "&lat=" + lat + "&keyword=" + keyValue + "&channel="
				+ mChannel);
		mMyUrl = urlSb.toString();
		urlSb.append("&pageSize=" + mRowNum + "&pageNum=" + mPage + mScreenParmer + mResize);
		getDataFromNet(urlSb.toString(), cacheType, null, mType, true, 0, searchKey);
	}

	/**
	 * 根据ID获取POI点评列表
	 * 
	 * @param poiId
	 * @param token
	 * @param searchKey
	 */
	public void searchCommentsById(String poiId, String token, int searchKey) {
		mRowNum = 10;
		// The callback computes mSinaAllPage by rounded-up division, for example 25 comments with
		// 10 per page gives 3 pages.
		mSinaPage = 1;// 搜索时，分页需要重置
		mType = TYPE_COMMENTS_POIS;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("comment/list?id=" + poiId + "&token=" + token + "&resize=true&pageNum="
				+ mSinaPage + "&pageSize=" + mRowNum);
		getSinaDataFromNet(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey);
	}

	/**
	 * 关键字模糊搜索
	 * 
	 * @param keyValue
	 * @param mCurrentCity
	 * @param searchKey
	 */
	public void searchSugestByKeyword(String keyValue, String mCurrentCity, int searchKey) {

		// Runs on the clone channel, which cancels its previous request first, so rapid keystrokes
		// leave only the latest suggestion request running.
		mType = TYPE_SEARCH_SUGGEST;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("suggest/data?keyword=" + keyValue + "&city=" + mCurrentCity);
		getDataFromNetClone(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey);
	}

	/**
	 * 根据频道ID搜索频道
	 * 
	 * @param mChannelID
	 * @param searchKey
	 */
	public void searchChannelByID(String mChannelID, int searchKey) {
		mType = TYPE_SEARCH_SINGLE_CHANNEL;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("channels/detail?channel=" + mChannelID+"&nick=false");
		getDataFromNetClone(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey);
	}
	
	
	/**
	 * 提交反馈信息
	 * @param content
	 * @param lng
	 * @param lat
	 * @param contact
	 * @param searchKey
	 */
	public void sendFeedbackInfo(String content, double lng, double lat, String contact,int searchKey){
		// Goes through upLoadingFavorite, which converts a case-insensitive "SUCCESS" result
		// string to 1 and anything else to 0; mFavoriteHandler then calls onSearchResponse or
		// onSearchFail.
		mType = TYPE_FEEDBACK_INFO;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("feedback?content="+content+"&lng=" + lng + "&lat=" + lat + "&contact="+contact);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey, null);
	}
	/**
	 * 根据城市搜索商圈信息
	 * 
	 * @param cityCode
	 * @param cityName
	 * @param lng
	 * @param lat
	 * @param searchKey
	 */
	public void searchBusinessByCity(String cityCode, String cityName, double lng, double lat,
			int searchKey) {
		// Business-area and all-city lists use the clone channel with a one-day cache, and their
		// replies reach the listener through mHandler.
		mType = TYPE_CITY_BUSINESS_INFO;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("citys/tradingArea?cityCode=" + cityCode + "&cityName=" + cityName + "&lng="
				+ lng + "&lat=" + lat);
		getDataFromNetClone(urlSb.toString(), HttpHandler.CacheType.ONE_DAY, null, mType, true, 0,
				searchKey);
	}
	
	/**
	 * 所有城市信息
	 * @param searchKey
	 */
	public void searchAllCity( int searchKey) {
		mType = TYPE_ALL_CITY_INFO;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("citys/getAllCity");
		getDataFromNetClone(urlSb.toString(), HttpHandler.CacheType.ONE_DAY, null, mType, true, 0,
				searchKey);
	}

	/**
	 * 频道搜索
	 * 
	 * @param searchKey
	 */
	public void searchCategorys(int searchKey) {
		// Runs on the category channel, which does not cancel an earlier category request and
		// stores the raw reply JSON through CacheTools before parsing it.
		mCurrentRange = 0;// 重新搜索需要重置当前搜索范围
		refreshNum = 0;
		mPage = 1;
		mRowNum = 10;
		mType = TYPE_SEARCH_ALLCATEGORYS;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("category/channels/list?nick=false");
		geAllCategorysFromNet(urlSb.toString(), mType, searchKey);
	}

	/**
	 * 频道更新检测
	 * 
	 * @param searchKey
	 * @param mCacheTools
	 */
	public void searchAppRefreshChannels(int searchKey, CacheTools mCacheTools) {
		// Sends the timestamp saved by CacheTools as lastUpdateTimestamp; the reply replaces the
		// cached category JSON in geAllCategorysFromNet.
		mType = TYPE_APP_REFRESH_CHANNELS;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("category/channels/list?lastUpdateTimestamp=");
		long refreshTime = mCacheTools.readAppRefreshTime();
		urlSb.append(refreshTime);
		geAllCategorysFromNet(urlSb.toString(), mType, searchKey);

	}

	/**
	 * 收藏上传
	 * 
	 * @param poiId
	 * @param isShowList
	 * @param searchKey
	 */
	public void uploadingFavoritePoi(String poiId, boolean isShowList, int searchKey) {
		// The parsed result code becomes msg.what for mFavoriteHandler, which calls
		// onSearchResponse for 1 and onSearchFail for 0 and ignores any other code. No dialog is
		// shown for this type.
		mType = TYPE_UPLOADING_FAVORITE;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("favorite/add?userId=" + Configs.IMEI + "&poi=" + poiId + "&isShowList="
				+ isShowList);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey, null);
	}

	/**
	 * 微博绑定提交数据
	 * 
	 * @param token
	 * @param userId
	 * @param account
	 * @param searchKey
	 */
	public void sendBindWeiboData(String token, String userId, String typeId, String account,
			String expireIn, int searchKey) {
		mType = TYPE_WEIBO_BIND_DATA;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("secret/bind?token=" + token + "&userId=" + userId + "&thirdId=" + typeId
				+ "&account=" + account + "&expireIn=" + expireIn);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey, null);

	}

	/**
	 * 微博添加评论收藏
	 * 
	 * @param poiId
	 * @param isShowList
	 * @param searchKey
	 */
	public void addWeiboFavoritePoi(String token, String poiId, boolean isShowList, int searchKey) {
		mType = TYPE_WEIBO_COLLECTION;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("favorite/add?userId=" + Configs.IMEI + "&poi=" + poiId + "&isShowList="
				+ isShowList + "&token=" + token);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey, null);
	}

	/**
	 * 删除微博收藏
	 * 
	 * @param poiId
	 * @param isShowList
	 * @param searchKey
	 */
	public void deleteWeiboFavoritePoi(String token, String poiId, boolean isShowList, int searchKey) {
		mType = TYPE_WEIBO_COLLECTION_CANCLE;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("favorite/remove?userId=" + Configs.IMEI + "&poi=" + poiId + "&isShowList="
				+ isShowList + "&token=" + token);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey, null);
	}

	/**
	 * 点评
	 * 
	 * @param token
	 * @param poiId
	 * @param content
	 * @param searchKey
	 */
	public void createCommentInfo(String token, String poiId, String content, int searchKey) {
		mType = TYPE_CREATE_COMMENT;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("comment/create?&id=" + poiId + "&token=" + token + "&content=" + content);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey, null);
	}

	/**
	 * 转发
	 * 
	 * @param poiId
	 * @param content
	 * @param searchKey
	 */
	public void repostPoiInfo(String token, String poiId, String content, int searchKey) {
		mType = TYPE_REPOST_POI;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("comment/repost?&id=" + poiId + "&token=" + token + "&content=" + content);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey, null);
	}

	/**
	 * 删除收藏
	 * 
	 * @param poiId
	 * @param isShowList
	 * @param searchKey
	 */
	public void deleteFavoritePoi(String poiId, boolean isShowList, int searchKey) {
		mType = TYPE_DELETE_FAVORITE;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("favorite/remove?userId=" + Configs.IMEI + "&poi=" + poiId + "&isShowList="
				+ isShowList);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey, null);
	}

	/**
	 * 分享
	 * 
	 * @param poiId
	 * @param isShowList
	 * @param searchKey
	 */
	public void uploadingSharePoi(String poiId, boolean isShowList, int searchKey) {
		mType = TYPE_SHARE_POI;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("share/add?userId=" + Configs.IMEI + "&poi=" + poiId + "&isShowList="
				+ isShowList);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey, null);
	}

	/**
	 * 错误纠正 上传
	 * 
	 * @param poiId
	 * @param searchKey
	 * @param type
	 * @param mErrcode
	 */

	public void errorCorrectionUpload(String poiId, int searchKey, int type, int mErrcode) {
		// type must be one of the TYPE_ERROR_* constants for upLoadingFavorite to parse the reply;
		// any other type leaves result at 0 and is reported as onSearchFail.
		mType = type;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("correction/add?userId=" + Configs.IMEI + "&poiId=" + poiId + "&errcode="
				+ mErrcode);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey, null);
	}

	/**
	 * 错误纠正 上传
	 * 
	 * @param description
	 * @param poiId
	 * @param phone
	 * @param name
	 * @param address
	 * @param telephone
	 * @param searchKey
	 * @param mErrcode
	 */
	public void errorCorrectionUpload(String description, String poiId, String phone, String name,
			String address, String telephone, int searchKey, int mErrcode) {
		// Unlike the shorter overload, this one shows the progress dialog with
		// R.string.text_submit_error as its message while the upload runs.
		mType = TYPE_ERROR_GEOGRAPHIC_INFO;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("correction/add?userId=" + Configs.IMEI + "&poiId=" + poiId + "&phone="
				+ phone + "&name=" + name + "&address=" + address + "&telphone=" + telephone
				+ "&errcode=" + mErrcode + "&description=" + description);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey, mContext.getString(R.string.text_submit_error));
	}

	/**
	 * 生成分享短链地址
	 * 
	 * @param mId
	 * @param searchKey
	 */
	public void shareshortCutUrl(String mId, int searchKey) {
		// Uses a one-hour cache and shows a dialog. On success the parsed ItemInfo travels in
		// msg.obj, and mFavoriteHandler puts it into the SearchResult it passes to the listener.
		mType = TYPE_SHARE_SHORT_CUT_URL;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("share/data?poi=" + mId);
		upLoadingFavorite(urlSb.toString(), HttpHandler.CacheType.ONE_HOUR, null, mType, true, 0,
				searchKey, mContext.getString(R.string.share_ing));
	}

	/**
	 * 获得收藏列表
	 * 
	 * @param searchKey
	 */
	public void getFavoriteList(int searchKey) {
		mType = TYPE_GET_FAVORITE_LIST;
		// Stores the key so a result-3 reply can be retried by mHandler calling this method again.
		againSearchKey = searchKey;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("favorite/list?userId=" + Configs.IMEI);
		getDataFromNet(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey);
	}

	/**
	 * 详细信息
	 * 
	 * @param searchKey
	 * @param cacheType
	 * @param mId
	 */
	public void getDetailInfo(int searchKey, HttpHandler.CacheType cacheType, String mId) {
		// getDataFromNet never marks TYPE_DETAIL_INFO as having data, so detail replies reach
		// mHandler as MSG_FLAG_NODATA and go to onSearchResponse unless mRangeMore is set.
		mType = TYPE_DETAIL_INFO;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("placemarks/detail?poi=" + mId);
		getDataFromNet(urlSb.toString(), cacheType, null, mType, true, 0, searchKey);
	}
	/**
	 * 详细信息
	 * 
	 * @param searchKey
	 * @param cacheType
	 * @param mId
	 */
	public void getDetailInfo2(int searchKey, HttpHandler.CacheType cacheType, String mId,String channel) {
		mType = TYPE_DETAIL_INFO;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("search/detail?poi=" + mId+"&channel=" + channel);
		getDataFromNet(urlSb.toString(), cacheType, null, mType, true, 0, searchKey);
	}

	/**
	 * 城市频道列表
	 * 
	 * @param city
	 * @param lng
	 * @param lat
	 * @param searchKey
	 */
	public void getCityChannelsList(String city, String lng, String lat, int searchKey,
			boolean isResize) {
		// Runs on the getSinaDataFromNet channel, where the server result field overrides the
		// count check: 1 gives MSG_FLAG_HAVEDATA, 2 gives MSG_FLAG_NODATA and anything else gives
		// MSG_FLAG_NET_FAILED.
		mType = TYPE_CITY_CHANNELS_LIST;
		againSearchKey = searchKey;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("city/channels?city=" + city + "&lng=" + lng + "&lat=" + lat
				+ "&category=4fe9706a3812d311c4cd2fa7&resize=" + isResize+"&nick=false");
		getSinaDataFromNet(urlSb.toString(), HttpHandler.CacheType.NOCACHE, null, mType, true, 0,
				searchKey);
	}

	/**
	 * 新版详细信息中的详情列表
	 * 
	 * @param url
	 * @param cacheType
	 * @param listType
	 * @param type
	 * @param searchKey
	 */
	public void getDetailListInfo(String url, HttpHandler.CacheType cacheType, String listType,
			int type, int searchKey) {
		// A new handler is created on every call and the previous one is not cancelled, so
		// overlapping calls can both deliver to mHandler.
		mDetailListHttpHandler = new SimpleHttpHandler("Accompany_detailList", mContext);
		mDetailListHttpHandler.setCache(cacheType);
		mDetailListHttpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
		mDetailListHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int resCode, String responseStatusLine, byte[] buffer) {

				if (resCode == HttpURLConnection.HTTP_OK) {
					String data = null;
					try {

						data = new String(buffer, "utf-8");
					} catch (Exception e1) {
					}
					DetailInfo mSearchResult = null;
					if (data != null) {
						String responseStr = data;
						switch (type) {
						case TYPE_DETAIL_LIST_INFO: {
							mSearchResult = SearchParse.parseDetailListJson(listType, responseStr);
							break;
						}
						}
					}
					// A reply has data when the parsed DetailInfo holds any of favorables, blogs
					// or comments; a parse that returns null is replaced by an empty DetailInfo
					// and reported as no data.
					int responseCode = MSG_FLAG_NODATA;
					if (mSearchResult == null) {
						mSearchResult = new DetailInfo();
					}
					if (mSearchResult != null
							&& (mSearchResult.getFavorables() != null || mSearchResult.getBlogs() != null || mSearchResult
									.getComments() != null)) {
						responseCode = MSG_FLAG_HAVEDATA;
					}
					mSearchResult.setType(type);
					mSearchResult.setResponseCode(resCode);
					mSearchResult.setResponseStr(responseStatusLine);
					Message msg = Message.obtain();
					msg.arg1 = type;
					msg.arg2 = searchKey;
					msg.obj = mSearchResult;
					msg.what = responseCode;
					mHandler.sendMessage(msg);

				} else {
					int responseCode = MSG_FLAG_NET_FAILED;

					// Drops any failure message still queued on mHandler before posting this one,
					// so stacked failures reach the listener once.
					mHandler.removeMessages(responseCode);
					SearchResult mSearchResult = new SearchResult();
					mSearchResult.setType(type);
					mSearchResult.setResponseCode(resCode);
					mSearchResult.setResponseStr(responseStatusLine);
					Message msg = Message.obtain();
					msg.arg1 = type;
					msg.arg2 = searchKey;
					msg.obj = mSearchResult;
					msg.what = responseCode;
					mHandler.sendMessage(msg);
				}

			}
		});
		isSearching = true;
		mDetailListHttpHandler.execute();
	}

	/**
	 * 分页 加载首页 点评、详情、电话 下一页
	 * 
	 * @param poiId
	 * @param searchKey
	 * @param type
	 * @param pageNum
	 * @param pageSize
	 */
	public void getDetailContntsNextPage(String poiId, int searchKey, String type, int pageNum,
			int pageSize) {

		StringBuffer urlSb = new StringBuffer(serverAddrs);
		// The caller supplies the page number directly; mPage and mRowNum are overwritten so
		// resetPage can step back if this page comes back empty.
		mPage = pageNum;
		mRowNum = pageSize;
		mType = TYPE_DETAIL_LIST_INFO;
		urlSb.append("placemarks/paging?id=" + poiId + "&type=" + type + "&pageSize=" + pageSize
				+ "&pageNum=" + pageNum);
		getDetailListInfo(urlSb.toString(), HttpHandler.CacheType.ONE_HOUR, type, mType, searchKey);
	}

	public void getUpdateApk(String currentVersion, int searchKey) {
		// Outcome arrives on mUpdateHandler with what TYPE_UPDATE_APK and the status flag in arg1.
		mType = TYPE_UPDATE_APK;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("update/data?version=" + currentVersion);
		getApkUpdateFromNet(urlSb.toString(), mType, null, searchKey);
	}

	public void checkPushChannels(String version, String channels, int searchKey, boolean isResize) {
		// The listener is called only when the parsed push result has a count above zero;
		// otherwise no callback follows.
		mType = TYPE_CHECK_PUSH_CHANNELS;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		urlSb.append("channels/recommend?version=" + version + "&channels=" + channels + "&resize="
				+ isResize+"&nick=false");
		getApkUpdateFromNet(urlSb.toString(), mType, null, searchKey);

	}

	public void checkAppChannels(CacheTools mCacheTools, int searchKey, boolean isResize) {
		mType = TYPE_CHECK_APP_CHANNELS;
		StringBuffer urlSb = new StringBuffer(serverAddrs);
		// 缓存不存在时，清空缓存里存储的信息
		if (mCacheTools != null && !mCacheTools.exists()) {
			mCacheTools.clearAppStatusCount();
			mCacheTools.clearAppReadedCategorys();
			mCacheTools.clearReadedChannelsCount();
			mCacheTools.clearAppRefreshTime();
		}
		urlSb.append("category/channels/list?lastUpdateTimestamp="
				+ mCacheTools.readAppRefreshTime() + "&resize=" + isResize+"&nick=false");
		getApkUpdateFromNet(urlSb.toString(), mType, mCacheTools, searchKey);

	}

	/**
	 * Receives upload outcomes with the parsed result code as what. Each handled case builds a
	 * fresh SearchResult holding only the type, plus the ItemInfo for short-URL sharing.
	 */
	private Handler mFavoriteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				hideProgressDialog();
				SearchResult mSearchResult = new SearchResult();
				mSearchResult.setType(msg.arg1);
				if (msg.arg1 == TYPE_SHARE_SHORT_CUT_URL) {
					mSearchResult.setmItemInfo((ItemInfo) msg.obj);
				}
				mOnSearchListener.onSearchResponse(mSearchResult, msg.arg2);
				break;
			case 0:
				hideProgressDialog();
				SearchResult mSearchResult2 = new SearchResult();
				mSearchResult2.setType(msg.arg1);
				if (msg.arg1 == TYPE_SHARE_SHORT_CUT_URL) {
					mSearchResult2.setmItemInfo(null);
				}
				mOnSearchListener.onSearchFail(mSearchResult2, msg.arg2, false);
				break;
			default:
				break;
			}

		};
	};
	/**
	 * Dispatcher for list, clone, category and detail-list replies, created with the constructing
	 * thread's Looper so listener calls run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success resets the retry count. Nearby searches that forwarded keep the dialog open,
			// and filter replies never close it.
			case MSG_FLAG_HAVEDATA:
				refreshNum = 0;
				SearchResult mSearchResult = null;
				if (mOnSearchListener != null) {
					mSearchResult = (SearchResult) msg.obj;
					mOnSearchListener.onSearchResponse(mSearchResult, msg.arg2);
				}
				if (msg.arg1 == TYPE_SEARCH_NEARYBY_POI) {
					if (mSearchResult != null && !mSearchResult.isForward)
						hideProgressDialog();
				} else if (msg.arg1 == TYPE_SEARCH_CHANNEL_FILTER) {

				} else {
					hideProgressDialog();
				}
				break;
			// For the listed types, an empty reply is reported as onSearchFail with haveData true
			// and the dialog stays open. Other types get onSearchResponse, or onSearchFail when
			// the server says more range exists.
			case MSG_FLAG_NODATA:
				refreshNum = 0;
				resetPage();
				if (msg.arg1 == TYPE_SEARCH_CHANNEL_TYPE || msg.arg1 == TYPE_SEARCH_CHANNEL
						|| msg.arg1 == TYPE_SEARCH_ALLCATEGORYS
						|| msg.arg1 == TYPE_APP_REFRESH_CHANNELS
						|| msg.arg1 == TYPE_GET_FAVORITE_LIST
						|| msg.arg1 == TYPE_COMMENTS_POIS
						|| msg.arg1 == TYPE_DETAIL_LIST_INFO
						|| msg.arg1 == TYPE_UPDATE_INFO) {
					SearchResult mSearchResult2 = (SearchResult) msg.obj;
					mOnSearchListener.onSearchFail(mSearchResult2, msg.arg2, true);
				} else {
					if (mOnSearchListener != null) {
						SearchResult mSearchResult2 = (SearchResult) msg.obj;
						if (mRangeMore) {
							mOnSearchListener.onSearchFail(mSearchResult2, msg.arg2, true);
						} else {
							mOnSearchListener.onSearchResponse(mSearchResult2, msg.arg2);
						}
					}
					if (msg.arg1 != TYPE_SEARCH_CHANNEL_FILTER) {
						hideProgressDialog();
					}
				}
				break;
			// resetPage undoes the page increment before the request is re-issued, so
			// searchNextPage asks for the same page again, for example 2 back to 1 and then to 2.
			case MSG_FLAG_NODATA_REFESH:
				resetPage();
				if (msg.arg1 == TYPE_SEARCH_CHANNEL_POI_NEXT) {
					if (!Tools.isNull(mKey)) {
						searchNextPage(mKey, againSearchKey);

					} else {
						// An empty message has arg1 0 (TYPE_SEARCH_NORMAL) and a null obj, so it
						// takes the non-listed NODATA path and hands the listener a null result.
						mHandler.sendEmptyMessage(MSG_FLAG_NODATA);
					}

				} else if ((msg.arg1 == TYPE_SEARCH_CHANNEL_POI_ALERT || msg.arg1 == TYPE_FILTER_CHANGED)&& !isProgressCancel) {
					if (!Tools.isNull(mKey) && !Tools.isNull(mChannelId)) {
						// 重新发起的搜索仍在进行，不重置搜索状态
						if (msg.arg1 == TYPE_SEARCH_CHANNEL_POI_ALERT) {
							// The return skips the isSearching reset at the end, which would
							// otherwise clear the flag that the re-issued search has just set.
							searchPoiForSingle(mKey, mChannelId, mLat, mLng, mFilter,
									againSearchKey, mCacheType);
							return;
						} else if(msg.arg1 == TYPE_FILTER_CHANGED){
							searchPoiForSingleFilterChanged(mKey, mChannelId, mLat, mLng, mFilter,
									againSearchKey, mCacheType);
							return;
						}
					} else {
						mHandler.sendEmptyMessage(MSG_FLAG_NODATA);
					}
				} else if (msg.arg1 == TYPE_GET_FAVORITE_LIST && !isProgressCancel) {
					getFavoriteList(againSearchKey);

				}
				break;
			// Network failure resets the retry count and rolls back the page before onSearchFail
			// with haveData false.
			case MSG_FLAG_NET_FAILED:
				refreshNum = 0;
				resetPage();
				if (mOnSearchListener != null) {
					SearchResult mSearchResult2 = (SearchResult) msg.obj;
					mOnSearchListener.onSearchFail(mSearchResult2, msg.arg2, false);
				}
				if (msg.arg1 != TYPE_SEARCH_CHANNEL_FILTER) {
					hideProgressDialog();
				}
				break;
			default:
				break;
			}
			isSearching = false;
		};
	};

	/**
	 * Handles comment and city-channel replies. Unlike mHandler, an empty reply goes to
	 * onSearchResponse, and every case closes the dialog.
	 */
	private Handler mSinaHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FLAG_HAVEDATA:
				hideProgressDialog();
				if (mOnSearchListener != null) {
					SearchResult mSearchResult = (SearchResult) msg.obj;
					mOnSearchListener.onSearchResponse(mSearchResult, msg.arg2);
				}
				break;
			case MSG_FLAG_NODATA:
				refreshNum = 0;
				hideProgressDialog();
				resetSinaPage();
				if (mOnSearchListener != null) {
					SearchResult mSearchResult2 = (SearchResult) msg.obj;
					mOnSearchListener.onSearchResponse(mSearchResult2, msg.arg2);
				}
				break;
			case MSG_FLAG_NET_FAILED:
				hideProgressDialog();
				resetSinaPage();
				if (mOnSearchListener != null) {
					SearchResult mSearchResult2 = (SearchResult) msg.obj;
					mOnSearchListener.onSearchFail(mSearchResult2, msg.arg2, false);
				}
				break;
			default:

				break;
			}
			isSinaSearching = false;
		};
	};

	/**
	 * Here what is the request type and arg1 the outcome flag. Failures of any update-check
	 * request are posted as TYPE_UPDATE_APK with MSG_FLAG_NET_FAILED, so they arrive in the first
	 * case.
	 */
	Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			SearchResult mSearchResult = new SearchResult();
			switch (msg.what) {
			case TYPE_UPDATE_APK:

				switch (msg.arg1) {
				case MSG_FLAG_HAVEDATA:

					VersionInfo info = (VersionInfo) msg.obj;
					mSearchResult.setType(TYPE_UPDATE_APK);
					mSearchResult.setInfo(info);
					mOnSearchListener.onSearchResponse(mSearchResult, msg.arg2);
					break;
				case MSG_FLAG_NODATA:
					// 不需要更新
					mOnSearchListener.onSearchFail(null, msg.arg2, true);
					break;
				case MSG_FLAG_NET_FAILED:
					mOnSearchListener.onSearchFail(null, msg.arg2, false);
					// 请求更新出现异常
					break;
				default:
					break;

				}
				break;
			case TYPE_CHECK_PUSH_CHANNELS:
				mSearchResult = (SearchResult) msg.obj;
				mSearchResult.setType(TYPE_CHECK_PUSH_CHANNELS);
				mOnSearchListener.onSearchResponse(mSearchResult, msg.arg2);
				break;
			case TYPE_CHECK_APP_CHANNELS:
				AppRefreshItemInfo appInfo = (AppRefreshItemInfo) msg.obj;
				mSearchResult.setType(TYPE_CHECK_APP_CHANNELS);
				mSearchResult.setAppInfo(appInfo);
				mOnSearchListener.onSearchResponse(mSearchResult, msg.arg2);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 取消列表搜索
	 */
	public void cancel() {
		if (mSimpleHttpHandler != null) {
			mSimpleHttpHandler.cancel(true);
		}
		if (mOnSearchListener != null) {
			mOnSearchListener.onSearchCancel(false);
		}
	}

	public void cancelNetClone() {
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
	}

	public void cancelAllCategorys() {
		if (allCategorysHttpHandler != null) {
			allCategorysHttpHandler.cancel(true);
		}
	}

	public void cancelUploading() {
		if (mUploadinghttpHandler != null) {
			mUploadinghttpHandler.cancel(true);
		}

	}

	public void cancelWeibo() {
		if (mWeibohttpHandler != null) {
			mWeibohttpHandler.cancel(true);
		}

	}

	/**
	 * Main list request path: cancels the previous list request, shows the dialog for interactive
	 * search types, and in the callback parses the reply, updates the paging fields and posts to
	 * mHandler. isFirstGet and cityFlag are not read.
	 */
	private void getDataFromNet(final String url, final HttpHandler.CacheType cacheType,
			final String key, final int type, boolean isFirstGet, int cityFlag,
			final int searchKey) {
		if (mSimpleHttpHandler != null) {
			cancel();
		}
		mSimpleHttpHandler = new SimpleHttpHandler("Accompany_net", mContext);
		mSimpleHttpHandler.setCache(cacheType);
		mSimpleHttpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
		mSimpleHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int resCode, String responseStatusLine, byte[] buffer) {

				if (resCode == HttpURLConnection.HTTP_OK) {
					String data = null;
					try {

						// If decoding throws, data stays null, nothing is parsed and the reply is
						// reported as MSG_FLAG_NODATA through an empty SearchResult.
						data = new String(buffer, "utf-8");

					} catch (Exception e1) {
					}
					SearchResult mSearchResult = null;
					// Server result field, read only for POI and favorite-list types; -1 means not
					// read. A value of 3 makes the reply eligible for a retry, and 2 together with
					// mRangeMore updates the range.
					int result = -1;
					if (data != null) {
						String responseStr = data;

						switch (type) {
						case TYPE_SEARCH_CHANNEL_TYPE:
							mSearchResult = SearchParse.parseChannelTypeJson(responseStr);
							break;

						case TYPE_SEARCH_CHANNEL:

							mSearchResult = SearchParse.parseChannelListJson(responseStr);
							break;
						case TYPE_SEARCH_ALLCATEGORYS:

							mSearchResult = SearchParse.parseCategorysJson(responseStr);
							break;
						case TYPE_SEARCH_CHANNEL_POI_ALERT:
						case TYPE_SEARCH_CHANNEL_POI:
						case TYPE_SEARCH_CHANNEL_POI_NEXT:
						case TYPE_FILTER_CHANGED:

							mSearchResult = SearchParse.parseChannelPoisJson(key, responseStr);
							result = SearchParse.parseResultFieldFormJson(key, responseStr);
							break;
						case TYPE_SEARCH_NEARYBY_POI:

							mSearchResult = SearchParse.parseNearByPoisJson(responseStr);
							break;
						case TYPE_GET_FAVORITE_LIST:

							mSearchResult = SearchParse.parseNearByPoisJson(responseStr);
							result = SearchParse.parseResultFieldFormJson(key, responseStr);
							break;
						case TYPE_DETAIL_INFO: {

							mSearchResult = SearchParse.parseDetailItemJson(responseStr);
							break;
						}
						default:
							break;
						}
					}
					int responseCode = MSG_FLAG_NODATA;
					if (mSearchResult == null) {
						mSearchResult = new SearchResult();
					}
					if (type == TYPE_SEARCH_NEARYBY_POI && mSearchResult.isForward) {
						responseCode = MSG_FLAG_HAVEDATA;
					} else if (mSearchResult.getAllCount() != 0 && type != TYPE_DETAIL_INFO) {
						responseCode = MSG_FLAG_HAVEDATA;
					}
					mSearchResult.setType(type);
					mSearchResult.setResponseCode(resCode);
					mSearchResult.setResponseStr(responseStatusLine);
					mSearchResult.mKey = key;
					int allCount = mSearchResult.getAllCount();
					// A manual cache entry is written only for MANUAL_CACHE_HOUR replies that
					// contain at least one item.
					if (allCount > 0 && cacheType == HttpHandler.CacheType.MANUAL_CACHE_HOUR) {
						mSimpleHttpHandler.saveCache(url, buffer);
					}
					mRangeMore = mSearchResult.isRangeMore();
					if (result != 3 && type != TYPE_GET_FAVORITE_LIST
							&& type != TYPE_DETAIL_INFO) {
						// Rounded-up page count, for example 23 items at 10 rows gives 2 then 3.
						// Once the current page reaches the last, the server's range is kept for
						// the next request.
						mAllPage = allCount / mRowNum;
						if (allCount % mRowNum != 0) {
							mAllPage = mAllPage + 1;
						}
						if (mPage >= mAllPage) {
							mCurrentRange = mSearchResult.getmCurrentRange();
						}
						if (result == 2 && mRangeMore) {
							mCurrentRange = mSearchResult.getmCurrentRange();
						}
					}
					mHandler.removeMessages(responseCode);
					Message msg = Message.obtain();
					msg.arg1 = type;
					msg.arg2 = searchKey;
					msg.obj = mSearchResult;
					msg.what = responseCode;
					// A result-3 reply with no data is retried at most refresh_Count times unless
					// the user cancelled: refreshNum goes 0, 1, 2 and the third such reply is
					// delivered normally. 40 is MSG_FLAG_NODATA.
					if (result == 3 && refreshNum < refresh_Count && responseCode == 40
							&& !isProgressCancel) {
						refreshNum++;
						msg.what = MSG_FLAG_NODATA_REFESH;
						mHandler.sendMessageDelayed(msg, 2000);
					} else {
						mHandler.sendMessage(msg);
					}
				} else {
					int responseCode = MSG_FLAG_NET_FAILED;

					mHandler.removeMessages(responseCode);
					SearchResult mSearchResult = new SearchResult();
					mSearchResult.setType(type);
					mSearchResult.setResponseCode(resCode);
					mSearchResult.setResponseStr(responseStatusLine);
					mSearchResult.mKey = key;
					Message msg = Message.obtain();
					msg.arg1 = type;
					msg.arg2 = searchKey;
					msg.obj = mSearchResult;
					msg.what = responseCode;
					mHandler.sendMessage(msg);
				}

			}
		});
		// Only interactive searches show the dialog; the other list types load silently.
		if (type == TYPE_SEARCH_NORMAL || type == TYPE_SEARCH_CHANNEL_POI_ALERT
				|| type == TYPE_SEARCH_NEARYBY_POI || type == TYPE_FILTER_CHANGED) {
			showProgressDialog(null, mContext.getString(R.string.uploading));
		}
		isSearching = true;
		mSimpleHttpHandler.execute();
	}

	/**
	 * Single-request channel for lookups that run beside the list search. The status code is not
	 * checked: the outcome depends only on the parsed count, so a failed call ends as
	 * MSG_FLAG_NODATA when its body parses to nothing.
	 */
	private void getDataFromNetClone(final String url, HttpHandler.CacheType cacheType,
			final String key, final int type, boolean isFirstGet, int cityFlag, final int searchKey) {
		if (httpHandler != null) {
			cancelNetClone();
		}
		httpHandler = new SimpleHttpHandler("Accompany_clone", mContext);
		httpHandler.setCache(cacheType);
		httpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
		httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int resCode, String responseStatusLine, byte[] buffer) {

				String data = null;
				try {

					data = new String(buffer, "utf-8");
				} catch (Exception e1) {
				}
				SearchResult mSearchResult = null;
				if (data != null) {
					String responseStr = data;
					switch (type) {

					case TYPE_SEARCH_CHANNEL_POI:

						mSearchResult = SearchParse.parseChannelPoisJson(key, responseStr);
						break;
					case TYPE_SEARCH_CHANNEL_FILTER:
						mSearchResult = SearchParse.parseChannelFilterJson(key, responseStr);
						break;

					case TYPE_SEARCH_SUGGEST:
						mSearchResult = SearchParse.parseSuggestKeywordJson(responseStr);
						break;

					case TYPE_SEARCH_SINGLE_CHANNEL:
						mSearchResult = SearchParse.parseSingleChannelJson(responseStr);
						break;
					case TYPE_CITY_BUSINESS_INFO:
						mSearchResult = SearchParse.parseBusinessJson(responseStr);
						break;
						
					case TYPE_ALL_CITY_INFO:
						mSearchResult = SearchParse.parseAllCityJson(responseStr);
						break;
					default:
						break;
					}
				}
				int responseCode = MSG_FLAG_NODATA;
				if (mSearchResult == null) {
					mSearchResult = new SearchResult();
				}
				if (mSearchResult.getAllCount() != 0) {
					responseCode = MSG_FLAG_HAVEDATA;
				}
				mSearchResult.setType(type);
				mSearchResult.setResponseCode(resCode);
				mSearchResult.setResponseStr(responseStatusLine);
				mSearchResult.mKey = key;
				int allSinaCount = mSearchResult.getAllCount();
				// Only the channel POI list updates paging here, for example 45 items at 20 rows
				// gives 3 pages.
				if (type == TYPE_SEARCH_CHANNEL_POI) {
					mAllPage = allSinaCount / mRowNum;
					if (allSinaCount % mRowNum != 0) {
						mAllPage = mAllPage + 1;
					}
				}
				Message msg = Message.obtain();
				msg.arg1 = type;
				msg.arg2 = searchKey;
				msg.obj = mSearchResult;
				msg.what = responseCode;
				mHandler.sendMessage(msg);
			}
		});
		if (type == TYPE_SEARCH_NORMAL) {
			showProgressDialog(null, mContext.getString(R.string.uploading));
		}
		isSearching = true;
		httpHandler.execute();
	}

	/**
	 * Channel for comment lists and city channels; replies go to mSinaHandler and isSinaSearching
	 * guards resetSinaPage.
	 */
	private void getSinaDataFromNet(final String url, HttpHandler.CacheType cacheType,
			final String key, final int type, boolean isFirstGet, int cityFlag, final int searchKey) {
		if (mWeibohttpHandler != null) {
			cancelWeibo();
		}
		mWeibohttpHandler = new SimpleHttpHandler("Accompany_sinaSearch", mContext);
		mWeibohttpHandler.setCache(cacheType);
		mWeibohttpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
		mWeibohttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int resCode, String responseStatusLine, byte[] buffer) {

				String data = null;
				try {

					data = new String(buffer, "utf-8");
				} catch (Exception e1) {
				}
				SearchResult mSearchResult = null;
				int result = -1;
				if (data != null) {
					String responseStr = data;
					switch (type) {

					case TYPE_COMMENTS_POIS:
					case TYPE_COMMENTS_NEXT_POIS:

						mSearchResult = SearchParse.parseCommentPoisJson(responseStr);
						break;
					case TYPE_CITY_CHANNELS_LIST:

						mSearchResult = SearchParse.parseChannelListJson(responseStr);

						result = SearchParse.parseResultFieldFormJson(key, responseStr);
						break;
					default:
						break;
					}
				}
				int responseCode = MSG_FLAG_NODATA;
				if (mSearchResult == null) {
					mSearchResult = new SearchResult();
				}
				if (mSearchResult.getAllCount() != 0) {
					responseCode = MSG_FLAG_HAVEDATA;
				}
				mSearchResult.setType(type);
				mSearchResult.setResponseCode(resCode);
				mSearchResult.setResponseStr(responseStatusLine);
				mSearchResult.mKey = key;
				if (type == TYPE_COMMENTS_NEXT_POIS || type == TYPE_COMMENTS_POIS) {
					int allSinaCount = mSearchResult.getAllCount();
					// Rounded-up comment page count from the total and mRowNum, which the comment
					// builders set to 10.
					mSinaAllPage = allSinaCount / mRowNum;
					if (allSinaCount % mRowNum != 0) {
						mSinaAllPage = mSinaAllPage + 1;
					}
				}
				if (type == TYPE_CITY_CHANNELS_LIST) {

					if (result == 2) {// 成功，无数据
						responseCode = MSG_FLAG_NODATA;

					} else if (result == 1) {// 有数据
						responseCode = MSG_FLAG_HAVEDATA;

					} else {// 失败
						responseCode = MSG_FLAG_NET_FAILED;
					}

				}
				Message msg = Message.obtain();
				msg.arg1 = type;
				msg.arg2 = searchKey;
				msg.obj = mSearchResult;
				msg.what = responseCode;
				mSinaHandler.sendMessage(msg);
			}
		});
		if (type == TYPE_SEARCH_NORMAL) {
			showProgressDialog(null, mContext.getString(R.string.uploading));
		}
		isSinaSearching = true;
		mWeibohttpHandler.execute();
	}

	/**
	 * Fire-and-report channel for favorites, sharing, corrections, comments, binding and feedback.
	 * Replies go to mFavoriteHandler and isSearching is not touched, so resetPage is unaffected.
	 */
	private void upLoadingFavorite(final String url, HttpHandler.CacheType cacheType,
			final String key, final int type, boolean isFirstGet, int cityFlag,
			final int searchKey, String progressMsg) {
		if (mUploadinghttpHandler != null) {
			cancelUploading();
		}
		mUploadinghttpHandler = new SimpleHttpHandler("uploading", mContext);
		mUploadinghttpHandler.setCache(cacheType);
		mUploadinghttpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
		mUploadinghttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int resCode, String responseStatusLine, byte[] buffer) {

				String data = null;
				try {

					data = new String(buffer, "utf-8");
				} catch (Exception e1) {
				}
				// Starts at 0 so a decode failure or an unhandled type is reported to the listener
				// as a failure.
				int result = 0;
				ItemInfo shareInfo = null;
				if (data != null) {
					String responseStr = data;

					switch (type) {
					case TYPE_ERROR_GEOGRAPHIC_LOCATION:
					case TYPE_ERROR_NO_GEOGRAPHIC:
					case TYPE_ERROR_GEOGRAPHIC_INFO:
					case TYPE_UPLOADING_FAVORITE:
					case TYPE_DELETE_FAVORITE:
					case TYPE_SHARE_POI:
					case TYPE_CREATE_COMMENT:
					case TYPE_REPOST_POI:
					case TYPE_WEIBO_COLLECTION:
					case TYPE_WEIBO_COLLECTION_CANCLE:
					case TYPE_WEIBO_BIND_DATA:
						result = SearchParse.parseResultFieldFormJson(key, responseStr);
						break;
					case TYPE_FEEDBACK_INFO: {
						if (SearchParse.parseResultFieldFormJson(responseStr).equalsIgnoreCase(
								"SUCCESS")) {
							result = 1;
						} else {
							result = 0;
						}
						break;
					}
					case TYPE_SHARE_SHORT_CUT_URL:
						shareInfo = SearchParse.parseShortUrlFormJson(key, responseStr);
						result = SearchParse.parseResultFieldFormJson(key, responseStr);
						break;
					default:
						break;
					}
				}
				Message msg = Message.obtain();
				msg.arg1 = type;
				msg.arg2 = searchKey;
				msg.obj = shareInfo;
				msg.what = result;
				mFavoriteHandler.sendMessage(msg);
			}
		});
		// progressMsg is used only for these two types; the other callers pass null.
		if (type == TYPE_ERROR_GEOGRAPHIC_INFO || type == TYPE_SHARE_SHORT_CUT_URL) {
			showProgressDialog(null, progressMsg);
		}
		mUploadinghttpHandler.execute();
	}

	/**
	 * Clearing the reference makes the next showProgressDialog create a new dialog instead of
	 * reusing the dismissed one.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Does nothing when Tools.isNull(msg), and an already showing dialog is left as it is, message
	 * included. Showing a new dialog clears isProgressCancel, so retries are allowed again.
	 */
	private void showProgressDialog(String title, String msg) {
		if (!Tools.isNull(msg)) {
			if (progressDialog == null || !progressDialog.isShowing()) {
				if (progressDialog == null && mContext != null) {
					progressDialog = CustomProgressDialog.createDialog(mContext);
				}
				if (!Tools.isNull(msg)) {
					progressDialog.setMessage(msg);
				}
				isProgressCancel = false;
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent evnet) {
						boolean result = false;
						// Back cancels the list, comment, clone and upload channels, but not the
						// category, update or detail-list requests. The listener first receives
						// onSearchCancel(false) from cancel() and then onSearchCancel(true), and
						// both page counters are rolled back. Returning false lets the cancelable
						// dialog close.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							cancel();
							isProgressCancel = true;
							cancelWeibo();
							cancelNetClone();
							cancelUploading();
							if (mOnSearchListener != null) {
								mOnSearchListener.onSearchCancel(true);
							}
							resetPage();
							resetSinaPage();
						} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							// Consuming the search key keeps the dialog open.
							result = true;
						}
						return result;
					}
				});
				progressDialog.show();
			}
		}
	}

	public boolean isSearching() {
		return isSearching;
	}

	public boolean isSinaSearching() {
		return isSinaSearching;
	}

	/**
	 * Static and independent of instance state, with a one-day cache. resCode is not examined, so
	 * the listener receives whatever buffer the handler delivers, along with the caller's key and
	 * index.
	 */
	public static void getImageFromNet(Context context, String url, final String key,
			final int index, final OnImageResponseListener listener) {
		SimpleHttpHandler httpHandler = new SimpleHttpHandler("Accompany_image", context);
		httpHandler.setCache(HttpHandler.CacheType.ONE_DAY);
		httpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
		httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int resCode, String responseStatusLine, byte[] buffer) {

				if (listener != null) {
					listener.OnImageResponse(key, index, buffer);
				}

			}
		});
		httpHandler.execute();
	}

	/**
	 * 所有频道搜索 (10)和 频道更新(17)
	 * 
	 * @param url
	 * @param type
	 * @param searchKey
	 */
	public void geAllCategorysFromNet(String url, final int type, final int searchKey) {
		allCategorysHttpHandler = new SimpleHttpHandler("Accompany_category", mContext);
		allCategorysHttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
		allCategorysHttpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
		allCategorysHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int resCode, String responseStatusLine, byte[] buffer) {

				if (resCode == HttpURLConnection.HTTP_OK) {
					String data = null;
					try {

						data = new String(buffer, "utf-8");
					} catch (Exception e1) {
					}
					SearchResult mSearchResult = null;
					if (data != null) {
						String responseStr = data;
						switch (type) {
						case TYPE_SEARCH_ALLCATEGORYS:
							new CacheTools(mContext).saveCacheJson(responseStr);
							mSearchResult = SearchParse.parseCategorysJson(responseStr);
							break;
						case TYPE_APP_REFRESH_CHANNELS:
							// 保存更新后的频道数据
							new CacheTools(mContext).saveCacheJson(responseStr);
							mSearchResult = SearchParse.parseCategorysJson(responseStr);
							break;
						}
					}
					int responseCode = MSG_FLAG_NODATA;
					if (mSearchResult == null) {
						mSearchResult = new SearchResult();
					}
					if (mSearchResult != null && mSearchResult.getAllCount() != 0) {
						responseCode = MSG_FLAG_HAVEDATA;
					}
					mSearchResult.setType(type);
					mSearchResult.setResponseCode(resCode);
					mSearchResult.setResponseStr(responseStatusLine);
					Message msg = Message.obtain();
					msg.arg1 = type;
					msg.arg2 = searchKey;
					msg.obj = mSearchResult;
					msg.what = responseCode;
					mHandler.sendMessage(msg);
				} else {
					int responseCode = MSG_FLAG_NET_FAILED;

					mHandler.removeMessages(responseCode);
					SearchResult mSearchResult = new SearchResult();
					mSearchResult.setType(type);
					mSearchResult.setResponseCode(resCode);
					mSearchResult.setResponseStr(responseStatusLine);
					Message msg = Message.obtain();
					msg.arg1 = type;
					msg.arg2 = searchKey;
					msg.obj = mSearchResult;
					msg.what = responseCode;
					mHandler.sendMessage(msg);
				}

			}
		});
		isSearching = true;
		allCategorysHttpHandler.execute();
	}

	/**
	 * haveData in onSearchFail is true when the server answered without usable data and false for
	 * network failures. isUserCancel is false from cancel() and true from the dialog's back key.
	 */
	public static interface OnSearchListener {
		public void onSearchResponse(SearchResult result, int searchKey);
		public void onSearchFail(SearchResult result, int searchKey,boolean haveData);
		public void onSearchCancel(boolean isUserCancel);
	}

	public static interface OnImageResponseListener {
		/**
		 * The first argument receives the key passed to getImageFromNet.
		 */
		public void OnImageResponse(String url, int index, byte[] buffer);
	}

	/**
	 * Shared path for the version check and the push and app channel checks; a new handler is made
	 * for each call. Decode errors return silently, and parse exceptions or non-200 codes are
	 * reported as TYPE_UPDATE_APK failures.
	 */
	private void getApkUpdateFromNet(String url, final int type, final CacheTools mCacheTools,
			final int searchKey) {
		checkUpdateHttpHandler = new SimpleHttpHandler("Accompany_checkUpdate", mContext);
		checkUpdateHttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
		checkUpdateHttpHandler.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		checkUpdateHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int resCode, String responseStatusLine, byte[] buffer) {
				if (resCode == HttpURLConnection.HTTP_OK) {
					String data = null;
					try {

						data = new String(buffer, "utf-8");
					} catch (Exception e) {
						return;
					}
					try {
						if (!Tools.isNull(data)) {
							switch (type) {
							case TYPE_UPDATE_APK: {
								VersionInfo info = SearchParse.parseVersionJson(data);
								if (info != null && info.isNeedUpdate()) {
									// Removing queued messages of the same type keeps only the
									// newest update result pending.
									mUpdateHandler.removeMessages(TYPE_UPDATE_APK);
									Message msg = new Message();
									msg.what = TYPE_UPDATE_APK;
									msg.obj = info;
									msg.arg1 = MSG_FLAG_HAVEDATA;
									msg.arg2 = searchKey;
									mUpdateHandler.sendMessage(msg);
								} else {
									mUpdateHandler.removeMessages(TYPE_UPDATE_APK);
									Message msg = new Message();
									msg.what = TYPE_UPDATE_APK;
									msg.obj = info;
									msg.arg1 = MSG_FLAG_NODATA;
									msg.arg2 = searchKey;
									mUpdateHandler.sendMessage(msg);
								}
								break;
							}
							case TYPE_CHECK_PUSH_CHANNELS: {
								SearchResult pushChannelResult = SearchParse.parsePushJson(data);
								if (pushChannelResult != null && pushChannelResult.getAllCount() > 0) {

									mUpdateHandler.removeMessages(TYPE_CHECK_PUSH_CHANNELS);
									Message msg = new Message();
									msg.what = TYPE_CHECK_PUSH_CHANNELS;
									msg.obj = pushChannelResult;
									msg.arg2 = searchKey;
									mUpdateHandler.sendMessage(msg);
								}
								break;
							}

							case TYPE_CHECK_APP_CHANNELS: {

								AppRefreshItemInfo appInfo = SearchParse.parseRefreshJson(data);
								if (appInfo != null && appInfo.isRefresh()) {
									// Cache writes finish before the message is posted, so the
									// listener sees the stored JSON, status count and refresh
									// time. A zero count clears the stored value instead of saving
									// 0.
									mCacheTools.saveCacheJson(data);// 缓存分类json
									int statusCount = appInfo.getUpdateCount();
									// 当点亮按钮的数量大于0时才进行缓存
									if (statusCount == 0) {
										mCacheTools.clearAppStatusCount();
									} else {
										mCacheTools.saveAppStatusCount(statusCount);
									}
									long refreshTiem = appInfo.getUpdatetime();
									mCacheTools.saveAppRefreshTime(refreshTiem);

									mCacheTools.clearAppReadedCategorys();
									mCacheTools.clearReadedChannelsCount();

									mUpdateHandler.removeMessages(TYPE_CHECK_APP_CHANNELS);
									Message msg = new Message();
									msg.what = TYPE_CHECK_APP_CHANNELS;
									msg.obj = appInfo;
									msg.arg2 = searchKey;
									mUpdateHandler.sendMessage(msg);
								}
								break;
							}
							default:
								break;
							}
						}
					} catch (Exception e) {
						mUpdateHandler.removeMessages(TYPE_UPDATE_APK);
						Message msg = new Message();
						msg.what = TYPE_UPDATE_APK;
						msg.arg1 = MSG_FLAG_NET_FAILED;
						msg.arg2 = searchKey;
						mUpdateHandler.sendMessage(msg);
					}
				} else {
					mUpdateHandler.removeMessages(TYPE_UPDATE_APK);
					// 返回码错误
					Message msg = new Message();
					msg.what = TYPE_UPDATE_APK;
					msg.arg1 = MSG_FLAG_NET_FAILED;
					msg.arg2 = searchKey;
					mUpdateHandler.sendMessage(msg);

				}

			}
		});
		checkUpdateHttpHandler.execute();
	}

	public void cancelUpdate() {
		if (checkUpdateHttpHandler != null) {
			checkUpdateHttpHandler.cancel(true);
		}
	}

}
