/*
 * Carries what RequestDispatcher needs for one HTTP call: the method, URL, body string, a string
 * map and the listener. The dispatcher reads these on its background thread and passes url, data
 * and the map to an executor's get, delete, put or post. It also registers a cancel listener on
 * getListener(), so the listener must be set before dispatch.
 */
package com.ellaza.user.internal;

import com.ellaza.user.api.OnResultListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one HTTP request and the listener for its result.
 * 
 * @param <T> The result type of the listener
 */
public class ApiRequest<T> extends BaseModel {
	private RequestDispatcher.HttpMethod method;
	private String url;
	private String data;
	private OnResultListener<T> listener;
	private Map<String, String> params = new HashMap<String, String>();
	

	public final void setMethod(RequestDispatcher.HttpMethod method) {
		this.method = method;
	}

	public final RequestDispatcher.HttpMethod getMethod() {
		return this.method;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setData(String data) {
		this.data = data;
	}

	public final String getData() {
		return this.data;
	}
	/**
	 * Uses HashMap.put, so a repeated key replaces the earlier value.
	 */
	public final void addParam(String key,String value){
		this.params.put(key, value);
	}

	/**
	 * Returns the live map itself, so changes made through it change the request.
	 */
	public final Map<String, String> getParams() {
		return this.params;
	}

	public final void setListener(OnResultListener<T> listener) {
		this.listener = listener;
	}

	public final OnResultListener<T> getListener() {
		return this.listener;
	}

}
