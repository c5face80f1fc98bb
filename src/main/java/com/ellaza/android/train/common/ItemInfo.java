/*
 * One result item, such as a place, channel or article. It is a Hashtable of extra string
 * attributes plus public typed fields. The get helpers read attributes by key and return 0 or ""
 * when the key is missing. getPoint builds a map point from the stored integer coordinates.
 */
package com.ellaza.android.train.common;

import com.ellaza.android.maps.GeoPoint;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ItemInfo extends Hashtable<String,String> {
	private static final long serialVersionUID = 1L;
	/**
	 * Id
	 */
	public String mId;
	public SortItemInfo mSortItemInfo;
	/**
	 * 名称
	 */
	public String mName;
	public int mMode;
	public String mAddress;
	public String mPhone;
	public String mIsRedirect;
	public String mIsFlush;
	/**
	 * 发布时间
	 */
	public String mPublishTime;
	public String mTemplateAlias;
	public String mSpecial;
	public String mDetail;
	public String mPicture;
	/**
	 * 离你的距离
	 */
	public String mDistance;
	public int mRefreshRange;
	public boolean havedChanged = false;
	/**
	 * 图片是否已经获取
	 */
	public boolean havedGetPic = false;
	public boolean mUseDefaultPic = true;
	public int mLongitude;
	public int mLatitude;
	public boolean mCorrect = false;
	// 展开
	public int mExpand;
	// 动画加载结束
	public boolean mFinishAnim;
	// 是否是转发的
	public boolean isForward = false;
	public long mScrolltime;
	public int mBaseId;
	public int mPolling;
	public float mDegree;
	/**
	 * -1 until a sort order is assigned.
	 */
	public int mSort = -1;
	public long mRemain;
	public int mPoiNum;
	public Vector<FilterItemInfo> vFilters;
	/**
	 * 图集
	 */
	public List<String> mImages;
	public long mStartRefreshTime;
	public long mRefreshTime;
	public int mFlag;
	
	public GeoPoint getPoint() {
		// GeoPoint takes latitude first and longitude second, so the fields are passed in that
		// order.
		return new GeoPoint(mLatitude, mLongitude);// 要求第一个是lat,第二个是lon
	}

		
	public String getTitle() {
			return mName;
	}

		
	public String getDetail() {
		return mDetail;
	}
	public List<String> getImages() {
		return mImages;
	}


	public String getSnippet() {
			return mAddress;
	}
	/**
	 * A missing key gives 0, but a value that is present and not numeric makes parseDouble throw
	 * NumberFormatException. For example, "3.5" gives 3.5 and "abc" throws.
	 */
	public double getDouble(String key){
		if(this.containsKey(key)){
			return Double.parseDouble(this.get(key));
		}
		return 0;
	}
	/**
	 * Same rules as getDouble. "12" gives 12, while "12.0" or "" throws NumberFormatException.
	 */
	public int getInt(String key){
		if(this.containsKey(key)){
			return Integer.parseInt(this.get(key));
		}
		return 0;
	}
	/**
	 * Never returns null: a missing key gives "", and Hashtable cannot hold null values.
	 */
	public String getString(String key){
		if(this.containsKey(key)){
			return this.get(key);
		}
		return "";
	}


	public String getmDistance() {
		return mDistance;
	}


	public void setmDistance(String mDistance) {
		this.mDistance = mDistance;
	}
	public String getmIsRedirect() {
		return mIsRedirect;
	}
	public void setmIsRedirect(String mIsRedirect) {
		this.mIsRedirect = mIsRedirect;
	}
	public String getmIsFlush() {
		return mIsFlush;
	}
	public void setmIsFlush(String mIsFlush) {
		this.mIsFlush = mIsFlush;
	}
	public String getmPublishTime() {
		return mPublishTime;
	}
	public void setmPublishTime(String mPublishTime) {
		this.mPublishTime = mPublishTime;
	}

	public String getmSpecial() {
		return mSpecial;
	}


	public void setmSpecial(String mSpecial) {
		this.mSpecial = mSpecial;
	}


	public String getmTemplateAlias() {
		return mTemplateAlias;
	}


	public void setmTemplateAlias(String mTemplateAlias) {
		this.mTemplateAlias = mTemplateAlias;
	}


	public String getmPicture() {
		return mPicture;
	}


	public void setmPicture(String mPicture) {
		this.mPicture = mPicture;
	}
	
	
}
