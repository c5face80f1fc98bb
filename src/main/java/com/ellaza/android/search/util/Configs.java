package com.ellaza.android.search.util;

/**
 * 类说明<br>
 * 检索服务配置
 *
 */
public class Configs {

	/**
	 * 检索服务地址, 以"/"结尾
	 */
	public static String SERVER_ADDRESS = "http://poi.example/";
}
