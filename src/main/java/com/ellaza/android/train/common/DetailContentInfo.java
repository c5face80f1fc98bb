/*
 * Mutable holder for one item of a paged detail list. One class carries fields for several kinds
 * of entry: film name and introduction, text with publish and creation times, a description with a
 * valid end time, a snippet, pictures, a rating, actions and a publisher. Any field not set stays
 * null, so readers must check for null on whichever fields their kind of item uses.
 */
package com.ellaza.android.train.common;

import java.util.ArrayList;

/**
 * 分页列表中的一项
 */
public class DetailContentInfo {
	private String id;
	private String description;
	/**
	 * Time values are kept as the text given, and no parsing or format check happens here.
	 */
	private String validEndTime;
	private String name;
	private String largePic;
	private String from;
	private String text;
	private String icon;
	private String publishTime;
	private String createdAt;
	private String snippet;
	private String picture;
	private String profile;
	private String filmName;
	private String introduce;
	/**
	 * An Integer rather than an int, so null means no rating was set, which is distinct from a
	 * rating of 0.
	 */
	private Integer rating;
	private ArrayList<String> images;
	/**
	 * Each entry is a DetailActionInfo, and the list is null until setActions is called.
	 */
	private ArrayList<DetailActionInfo> actions;
	/**
	 * The publisher, null until setUserInfo is called.
	 */
	private DetailUserInfo userInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValidEndTime() {
		return validEndTime;
	}

	public void setValidEndTime(String validEndTime) {
		this.validEndTime = validEndTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLargePic() {
		return largePic;
	}

	public void setLargePic(String largePic) {
		this.largePic = largePic;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getFilmName() {
		return filmName;
	}

	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public Integer getRating() {
		return rating;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public ArrayList<DetailActionInfo> getActions() {
		return actions;
	}

	public void setActions(ArrayList<DetailActionInfo> actions) {
		this.actions = actions;
	}

	public DetailUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(DetailUserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
