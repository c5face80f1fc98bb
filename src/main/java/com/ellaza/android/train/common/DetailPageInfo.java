/*
 * Holds one page of a paged detail list together with its paging figures: total item count, page
 * count, page size, page number and the items themselves.
 */
package com.ellaza.android.train.common;

import java.util.ArrayList;

/**
 * 详情页中一个分页列表(团购, 微博, 点评, 影片)
 */
public class DetailPageInfo {
	private int total;
	private int pageCount;
	private int pageSize;
	/**
	 * Starts at 0 until set. Nothing here ties pageNum to pageCount or checks that the contents
	 * list fits pageSize.
	 */
	private int pageNum;
	private ArrayList<DetailContentInfo> contents;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public ArrayList<DetailContentInfo> getContents() {
		return contents;
	}

	public void setContents(ArrayList<DetailContentInfo> contents) {
		this.contents = contents;
	}
}
