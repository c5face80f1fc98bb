/*
 * One filter option, whose value and label lists start empty.
 */
package com.ellaza.android.train.common;

import java.util.ArrayList;

public class FilterItemInfo {
	public ArrayList<String> mArrValues, mArrLabels;
	public String mName, mTitle;
	public int mDefaultIndex;
	public FilterItemInfo(){
		mArrValues = new ArrayList<String>();
		mArrLabels = new ArrayList<String>();
	}
}
