/*
 * Holds one titled section of a detail description, a title and its content, both fixed at
 * construction.
 */
package com.ellaza.android.train.common;

/**
 * 详情描述中的一段: 标题与内容
 */
public class DescribeInfo {
	private String title;
	private String content;

	public DescribeInfo(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
