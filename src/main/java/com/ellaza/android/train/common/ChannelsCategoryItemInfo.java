/*
 * Describes one category of nearby channels: its id, name, list and title icon urls, expand state,
 * status flag, description, per-category update count and the channels it contains. The public
 * fields and the getter/setter pairs read and write the same values.
 */
package com.ellaza.android.train.common;

import java.util.Vector;

public class ChannelsCategoryItemInfo {
	/**
	 * 周边栏目id
	 */
	public String mId;
	/**
	 * 周边栏目名称
	 */
	public String mName;
	/**
	 * 周边栏目图标
	 */
	public String mListIcon;
	/**
	 * 周边栏目titleicon图标
	 */
	public String mTitleIcon;

	/**
	 * 栏目频道集合
	 */
	public Vector<ItemInfo> channels;

	/**
	 * 周边栏目的展开状态
	 */
	public int mExpand;
	public boolean hasStatus;
	public String description;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmListIcon() {
		return mListIcon;
	}

	public void setmListIcon(String mListIcon) {
		this.mListIcon = mListIcon;
	}

	public String getmTitleIcon() {
		return mTitleIcon;
	}

	public void setmTitleIcon(String mTitleIcon) {
		this.mTitleIcon = mTitleIcon;
	}

	public Vector<ItemInfo> getChannels() {
		return channels;
	}

	public void setChannels(Vector<ItemInfo> channels) {
		this.channels = channels;
	}

	public int getmExpand() {
		return mExpand;
	}

	public void setmExpand(int mExpand) {
		this.mExpand = mExpand;
	}

	public boolean isHasStatus() {
		return hasStatus;
	}

	public void setHasStatus(boolean hasStatus) {
		this.hasStatus = hasStatus;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Reads the updateCount field declared at the end of the class.
	 */
	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	/**
	 * 各个栏目有更新的数据条目数
	 */
	public int updateCount;
}
