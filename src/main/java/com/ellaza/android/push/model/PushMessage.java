/*
 * A mutable holder for one push notification's fields. Its strings default to empty so
 * isIncomplete can test them, and its maps are handed out live to be filled in place.
 */
package com.ellaza.android.push.model;

import java.util.HashMap;

public class PushMessage {

	private HashMap<String, String> headers = new HashMap<String, String>();
	/**
	 * Returns the live map, so callers add entries directly.
	 */
	public final HashMap<String, String> getHeaders() {
	  return headers;
	}
	private String title 	= ""; 
	public final String getTitle() {
	  return title;
	}
	public final void setTitle(String title) {
	  this.title = title;
	}
	private String text = ""; 
	public final String getText() {
	  return text;
	}
	public final void setText(String text) {
	  this.text = text;
	}
	private String className = ""; 
	public final String getClassName() {
	  return className;
	}
	public final void setClassName(String className) {
	  this.className = className;
	}
	private String url = ""; 
	public final String getUrl() {
	  return url;
	}
	public final void setUrl(String url) {
	  this.url = url;
	}
	private String[] actions 	= new String[0]; 
	public final String[] getActions() {
	  return actions;
	}
	public final void setActions(String[] actions) {
	  this.actions = actions;
	}
	private HashMap<String, String> params = new HashMap<String, String>();
	public final HashMap<String, String> getParams() {
	  return params;
	}

	@Override
	public String toString() {
		// Delegates to Object's default, so no fields are printed.
		return super.toString();
	}

	public final boolean isIncomplete() {
		// Only title, text and class name count; url, actions, flag and maps may stay at their
		// defaults.
		return title.equals("") || 
			text.equals("")	|| 
			className.equals("");
	}

	/**
	 * Zero selects the URL or empty-component intent in PushNotifier; any other value targets the
	 * named class.
	 */
	private int flag = 0; 
	public final int getFlag() {
		return flag;
	}
	public final void setFlag(int flag) {
		this.flag = flag;
	}

}
