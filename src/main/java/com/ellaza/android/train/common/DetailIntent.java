/*
 * Holds where a detail entry leads to: a price, a cid and a URL, all strings that start null and
 * are set one at a time.
 */
package com.ellaza.android.train.common;

/**
 * 详情的跳转信息
 */
public class DetailIntent {
	private String price;
	private String cid;
	private String url;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
