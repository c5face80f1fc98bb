/*
 * Mutable holder for one action attached to a detail entry. It carries a type string, an optional
 * custom label, text content, a URL, a number, times and date strings, and a list of picture
 * strings. Every field starts null and is set through its own setter, and no value is checked or
 * parsed.
 */
package com.ellaza.android.train.common;

import java.util.ArrayList;

/**
 * 详情中的操作(IMAGE, SMS, CALL, WEB, TEXT)
 */
public class DetailActionInfo {
	private String customLabel;
	private String type;
	private String content;
	private String url;
	private String number;
	private String times;
	private String date;
	private ArrayList<String> pics;

	public String getCustomLabel() {
		return customLabel;
	}

	public void setCustomLabel(String customLabel) {
		this.customLabel = customLabel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}
}
