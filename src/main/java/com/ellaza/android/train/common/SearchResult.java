/*
 * Carries the parsed outcome of one server request: the response code and status line, the result
 * items, suggestions, channel categories, app refresh info, version info, range data and paging
 * flags. Callers fill it through setters. clear resets only the core fields so the object can be
 * reused for the next query.
 */
package com.ellaza.android.train.common;

import java.util.ArrayList;
import java.util.Vector;

public class SearchResult {
	/**
	 * -1 means no response code has been recorded yet; clear puts it back to -1.
	 */
	private int resCode = -1;
	private String responseStatusLine;
	private Vector<ItemInfo> mResults = new Vector<ItemInfo>();
	private Vector<ItemInfo> mSuggestChannelResults = new Vector<ItemInfo>();
	private Vector<ItemInfo> mChinnalPictureResults = new Vector<ItemInfo>();
	
	private ArrayList<String[]> mSuggests = new ArrayList<String[]>();
	/**
	 * 全部结果数目
	 */
	private int mAllCount;
	private Vector<ChannelsCategoryItemInfo> channelsCatResults = new Vector<ChannelsCategoryItemInfo>();
	/**
	 * -1 means the type is not set, as after clear.
	 */
	private int mType = -1;
	
	public String mKey;

	// 是否是转发的
	public boolean isForward = false;
	
	public VersionInfo info = null;
	
	public VersionInfo getInfo() {
		return info;
	}
	public void setInfo(VersionInfo info) {
		this.info = info;
	}

	/**当前搜索条件的范围
	 * 
	 */
	private int mAnswerRange;
	private int  mCurrentRange;
	
	private AppRefreshItemInfo appInfo = new AppRefreshItemInfo();
	public int getmAnswerRange() {
		return mAnswerRange;
	}
	public void setmAnswerRange(int mAnswerRange) {
		this.mAnswerRange = mAnswerRange;
	}
	/**
	 * Only type, code, status line, count, results and channel categories are reset. The suggests,
	 * picture and suggested-channel lists, appInfo, info, the ranges, rangeMore, shortURl and
	 * dateVersion keep their values. Clearing also empties the vectors last passed to setResults
	 * and setChannelsCatResults, since those references are stored as they are.
	 */
	public void clear() {
		mType = -1;
		resCode = -1;
		responseStatusLine = null;
		mAllCount = 0;
		mResults.clear();
		channelsCatResults.clear();
	}
	public Vector<ChannelsCategoryItemInfo> getChannelsCatResults() {
		return channelsCatResults;
	}
	public void setChannelsCatResults(
			Vector<ChannelsCategoryItemInfo> channelsCatResults) {
		this.channelsCatResults = channelsCatResults;
	}
	/**
	 * Stores the caller's vector itself, so later clear calls empty that same vector.
	 */
	public void setResults(Vector<ItemInfo> vInfos){
		mResults = vInfos;
	}
	
	public Vector<ItemInfo> getResults(){
		return mResults;
	}
	
	public void setAllCount(int allcount){
		this.mAllCount = allcount;
	}
	public int getAllCount(){
		return mAllCount;
	}
	
	public void setResponseCode(int nResCode){
		resCode = nResCode;
	}
	public int getResponseCode(){
		return resCode;
	}
	
	public void setResponseStr(String str){
		responseStatusLine = str;
	}
	public String getResponseStr(){
		return responseStatusLine;
	}
	public void setType(int type){
		mType = type;
	}
	public int getType(){
		return mType;
	}
	public int getmCurrentRange() {
		return mCurrentRange;
	}
	public void setmCurrentRange(int mCurrentRange) {
		this.mCurrentRange = mCurrentRange;
	}
	/**
	 * rangeMore is declared further down and starts false.
	 */
	public boolean isRangeMore() {
		return rangeMore;
	}
	public void setRangeMore(boolean rangeMore) {
		this.rangeMore = rangeMore;
	}
	public ArrayList<String[]> getmSuggests() {
		return mSuggests;
	}
	public void setmSuggests(ArrayList<String[]> mSuggests) {
		this.mSuggests = mSuggests;
	}
	private ItemInfo mItemInfo;
	public ItemInfo getmItemInfo() {
		return mItemInfo;
	}
	public void setmItemInfo(ItemInfo mItemInfo) {
		this.mItemInfo = mItemInfo;
	}
	public Vector<ItemInfo> getmChinnalPictureResults() {
		return mChinnalPictureResults;
	}
	public void setmChinnalPictureResults(Vector<ItemInfo> mChinnalPictureResults) {
		this.mChinnalPictureResults = mChinnalPictureResults;
	}
	public AppRefreshItemInfo getAppInfo() {
		return appInfo;
	}
	public void setAppInfo(AppRefreshItemInfo appInfo) {
		this.appInfo = appInfo;
	}
	//这里返回true说明有更多的结果
	private boolean rangeMore = false;
	
	private String shortURl = null;
	public String getShortURl() {
		return shortURl;
	}
	public void setShortURl(String url) {
		shortURl = url;
	}
	
	
	
	/**
	 * 0 until setDateVersion is called; clear does not reset it.
	 */
	private int dateVersion = 0;
	
	public int getDateVersion() {
		return dateVersion;
	}
	public void setDateVersion(int dateVersion) {
		this.dateVersion = dateVersion;
	}
	public Vector<ItemInfo> getmSuggestChannelResults() {
		return mSuggestChannelResults;
	}
	public void setmSuggestChannelResults(Vector<ItemInfo> mSuggestChannelResults) {
		this.mSuggestChannelResults = mSuggestChannelResults;
	}
}
