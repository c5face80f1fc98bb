/*
 * Holds the refresh check result for channel data: an update timestamp, whether data changed, how
 * many channels updated, a total count and the list of channel categories.
 */
package com.ellaza.android.train.common;

import java.util.Vector;

public class AppRefreshItemInfo {
	
	private long updatetime;
	// 是否有数据更新
	private boolean refresh;
	/**
	 * 有更新频道个数
	 */
	private int updateCount;
	/**
	 * 栏目列表
	 */
	private Vector<ChannelsCategoryItemInfo> channelsCatResults = new Vector<ChannelsCategoryItemInfo>();
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public boolean isRefresh() {
		return refresh;
	}
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}
	public int getUpdateCount() {
		return updateCount;
	}
	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
	public Vector<ChannelsCategoryItemInfo> getChannelsCatResults() {
		return channelsCatResults;
	}
	public void setChannelsCatResults(
			Vector<ChannelsCategoryItemInfo> channelsCatResults) {
		this.channelsCatResults = channelsCatResults;
	}
	private int mAllCount;
	public int getAllCount() {
		return mAllCount;
	}
	public void setAllCount(int mAllCount) {
		this.mAllCount = mAllCount;
	}
	
}
