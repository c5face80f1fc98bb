/*
 * Declares what a detail page exposes to its callers: a list id, a poi id and name, and one
 * DetailPageInfo each for blogs, favorables and comments.
 */
package com.ellaza.android.train;

import com.ellaza.android.train.common.DetailPageInfo;

public interface DetailInterface {
	//==== Flow Layer =================================
	public int getListId();
	public String getPoiId();
	public String getPoiName();
	
    public DetailPageInfo getBlogsInfo();
    public DetailPageInfo getFavorablesInfo();
    public DetailPageInfo getCommentsInfo();
}
