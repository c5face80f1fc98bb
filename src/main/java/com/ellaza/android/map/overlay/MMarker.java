/*
 * Map overlay item that keeps the ItemInfo it was made from. Every constructor builds its GeoPoint
 * by multiplying the item's latitude and longitude by 10, and each sets the same defaults: flag
 * -1, detail tip on and phone off. The constructors differ only in what they hand to the base
 * class: a bitmap, a title and snippet, or an icon's id and pivot.
 */
package com.ellaza.android.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.maps.vector.GLAnnotIconInfo;
import com.ellaza.android.train.common.ItemInfo;

public class MMarker extends OverlayItem {
	
	public ItemInfo mItem;
	public boolean mIsDetailTip;//是否是详细的Tip
	public int mIndex;
	/**
	 * Set only by the constructors that take icon info, so it is null otherwise.
	 */
	public GLAnnotIconInfo mIconInfo;
	public boolean mIsAvailPhone;
	public int mFlag;
	public int offsetX;
	public int startPosition;
	

	public MMarker(Context mContext, ItemInfo item, Bitmap bit) {
		// The item is dereferenced before anything else, so it must not be null; e.g. a latitude
		// of 3990000 becomes 39900000.
		super(new GeoPoint(item.mLatitude * 10, item.mLongitude * 10), bit);
		mFlag = -1;
		mIsDetailTip = true;
		mIsAvailPhone = false;
		mItem = item;
	}

	public MMarker(ItemInfo item) {
		super(new GeoPoint(item.mLatitude*10, item.mLongitude*10), "", "", 0, 0, null);
		mFlag = -1;
		mIsDetailTip = true;
		mIsAvailPhone = false;
		mItem = item;
	}
	
	public MMarker(ItemInfo item, String title, String snippet) {
		super(new GeoPoint(item.mLatitude*10, item.mLongitude*10), title, snippet, 0, 0, null);
		mFlag = -1;
		mIsDetailTip = true;
		mIsAvailPhone = false;
		mItem = item;
	}
	
	public MMarker(ItemInfo item, GLAnnotIconInfo iconInfo) {
		// Title and snippet come from the item itself, and iconInfo must not be null because its
		// id and pivot are read here.
		super(new GeoPoint(item.mLatitude * 10, item.mLongitude * 10), 
				item.getTitle(), item.getSnippet(),
				0, iconInfo.iconId, iconInfo.iconPvoit);
		mFlag = -1;
		mIsDetailTip = true;
		mIsAvailPhone = false;
		mItem = item;
		mIconInfo = iconInfo;
	}
	
	public MMarker(ItemInfo item, String title, String snippet, GLAnnotIconInfo iconInfo) {
		super(new GeoPoint(item.mLatitude * 10, item.mLongitude * 10), 
				title, snippet,
				0, iconInfo.iconId, iconInfo.iconPvoit);
		mFlag = -1;
		mIsDetailTip = true;
		mIsAvailPhone = false;
		mItem = item;
		mIconInfo = iconInfo;
	}
	

	@Override
	public Drawable getMarker(int stateBitset) {
		return super.getMarker(stateBitset);
	}

	/**
	 * Reports only whether an item is attached; the icon id does not change anything. The same
	 * holds for the right-hand variant below.
	 */
	public boolean setMMarkerIDLeft(int iconId) {
		if (mItem != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean setMMarkerIDRight(int iconId) {
		if (mItem != null) {
			return true;
		} else {
			return false;
		}
	}

	public int getMMarkerId() {
		return 0;
	}
}
