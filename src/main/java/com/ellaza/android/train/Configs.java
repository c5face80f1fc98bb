/*
 * Holds process-wide static settings, fixed package names and download locations, plus flags that
 * pages set and read to pass state to each other. destroy() returns the navigation,
 * location-choice and detail-source fields to their starting values. It leaves IMEI, screen size,
 * isRunning, the download flags and NAVI_BEE_URL untouched, so those keep their values while the
 * process lives.
 */
package com.ellaza.android.train;

import com.ellaza.android.train.common.ItemInfo;

/**
 * 全局配置与运行状态
 */
public class Configs {

	/** 本应用包名, 下载的更新包须与之一致 */
	public static final String ACCOMPANY_PACKAGE_NAME = "com.ellaza.android.train";
	/** 导航插件包名 */
	public static final String MAPNAVI_PACKAGE_NAME = "com.ellaza.android.navibee";
	/** 地图应用包名 */
	public static final String MAP_PACKAGE_NAME = "com.ellaza.android.map";
	/** 导航应用包名 */
	public static final String NAVIGATION_PACKAGE_NAME = "com.ellaza.android.navigation";
	/** 下载的安装包所在目录(SD卡根目录下), 与CacheTools.getApkSavePath一致 */
	public static final String APK_PATH = "/mapbar/accompany/.appcenter";
	/** 导航插件下载地址, 文件名含"Bee" */
	public static String NAVI_BEE_URL = "http://download.example/apk/Navi_Bee.apk";

	/**
	 * Null until assigned at run time, like the screen size fields, which stay 0 until then.
	 */
	public static String IMEI;
	public static int screenWidth;
	public static int screenHeight;

	public static boolean isRunning = false;
	public static boolean initFinishOver = false;
	public static boolean isGpsLocSuccess = false;
	/** 外部调起时传入的频道 */
	public static ItemInfo pushItemInfo;

	/** 正在使用选定(模拟)的位置 */
	public static boolean USE_SIM_LOC = false;
	/** 地图点击可改变选定位置 */
	public static boolean CHANGE_LOC = false;
	/**
	 * These two guards start true and go back to true on destroy(), while the other flags reset to
	 * false.
	 */
	public static boolean CLICK_TO_SIM_GUARD = true;
	public static boolean CLICK_TO_LOC_GUARD = true;

	public static boolean MAP_TO_MAIN = false;
	public static boolean MAP_POIS_TO_ROUTE = false;
	public static boolean MAP_TO_WEIBO_DETAIL = false;
	public static boolean APPCENTER_TO_LIST = false;
	public static boolean isFromFavourite = false;
	public static boolean isFromSuggest = false;
	/** 详情页来源: 0 列表, 1 地图 */
	public static int DETAOL_FROM_PAGE = 0;
	/** 详情列表类型: 7 优惠, 8 微博, 9 点评, 10 影片 */
	public static int DETAIL_FROM_ACTION = 0;

	public static boolean BACKGROUND_DOWNLOAD = false;
	public static boolean BEE_BACKGROUND_DOWNLOAD = false;
	/** true 从NAVI_BEE_URL下载插件, false 从assets复制 */
	public static boolean DOWN_NAVI_BEE = true;
	public static boolean isOpenNaviBee = true;
	public static boolean isForceInstallNaviBee = false;

	/**
	 * 退出时重置页面间传递的状态
	 */
	public static void destroy() {
		// Each value assigned here matches the field's declared starting value, so after destroy()
		// these fields look as they did when the class was first loaded.
		initFinishOver = false;
		isGpsLocSuccess = false;
		pushItemInfo = null;
		USE_SIM_LOC = false;
		CHANGE_LOC = false;
		CLICK_TO_SIM_GUARD = true;
		CLICK_TO_LOC_GUARD = true;
		MAP_TO_MAIN = false;
		MAP_POIS_TO_ROUTE = false;
		MAP_TO_WEIBO_DETAIL = false;
		APPCENTER_TO_LIST = false;
		isFromFavourite = false;
		isFromSuggest = false;
		DETAOL_FROM_PAGE = 0;
		DETAIL_FROM_ACTION = 0;
	}
}
