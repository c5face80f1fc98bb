/*
 * Mutable holder for a whole detail page. It holds basic place data (name, address, phone, web,
 * position), a rating, images, a consume figure, a jump target, description text, actions, and
 * four paged sub-lists, each a DetailPageInfo. Because it extends SearchResult, it can be passed
 * wherever a SearchResult is expected.
 */
package com.ellaza.android.train.common;

import java.util.ArrayList;

/**
 * 详情页数据
 */
public class DetailInfo extends SearchResult {
	private String name;
	private String address;
	private String phone;
	/**
	 * Position is held as float, not as the 1e5-scaled int used by POIObject and RouteObject; the
	 * unit is whatever the setter is given.
	 */
	private float lng;
	private float lat;
	private String web;
	/**
	 * Like consume, an Integer, so null means not set rather than 0.
	 */
	private Integer rating;
	private ArrayList<String> images;
	private String image;
	private Integer consume;
	private String snippet;
	private DetailIntent detailIntent;
	/**
	 * Primitive booleans default to false, so an unset expired or favorite reads as false, not as
	 * unknown.
	 */
	private boolean expired;
	private String description;
	private ArrayList<DetailActionInfo> actions;
	private String describe;
	private boolean favorite;
	/**
	 * Each of the four paged lists stays null until its setter is called.
	 */
	private DetailPageInfo favorables;
	private DetailPageInfo blogs;
	private DetailPageInfo comments;
	private DetailPageInfo films;

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public Integer getRating() {
		return rating;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setConsume(Integer consume) {
		this.consume = consume;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public DetailIntent getDetailIntent() {
		return detailIntent;
	}

	public void setDetailIntent(DetailIntent detailIntent) {
		this.detailIntent = detailIntent;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<DetailActionInfo> getActions() {
		return actions;
	}

	public void setActions(ArrayList<DetailActionInfo> actions) {
		this.actions = actions;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public DetailPageInfo getFavorables() {
		return favorables;
	}

	public void setFavorables(DetailPageInfo favorables) {
		this.favorables = favorables;
	}

	public DetailPageInfo getBlogs() {
		return blogs;
	}

	public void setBlogs(DetailPageInfo blogs) {
		this.blogs = blogs;
	}

	public DetailPageInfo getComments() {
		return comments;
	}

	public void setComments(DetailPageInfo comments) {
		this.comments = comments;
	}

	public DetailPageInfo getFilms() {
		return films;
	}

	public void setFilms(DetailPageInfo films) {
		this.films = films;
	}
}
