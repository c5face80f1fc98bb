/*
 * Static helpers shared by the app: string emptiness checks, a random search key, preference
 * flags, package and storage checks, geographic math on coordinates stored as degrees times
 * 100000, map zoom fitting, and image format checks and decoding. The only state is one shared
 * Random.
 */
package com.ellaza.android.train.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

/**
 * 常用工具
 */
@SuppressWarnings("deprecation")
public class Tools {

	private static final Random RANDOM = new Random();

	/**
	 * null, "" 和 "null" 都视为空
	 */
	public static boolean isNull(String str) {
		// The literal string "null" counts as empty, as does "", but " " does not.
		return str == null || str.length() == 0 || "null".equals(str);
	}

	/**
	 * 为空时返回默认值
	 */
	public static String formatStr(String str, String def) {
		return isNull(str) ? def : str;
	}

	/**
	 * 米数显示为 "999m" 或 "1.2km"
	 */
	public static String formatKM(int m) {
		return com.ellaza.android.search.util.Tools.formatKM(m);
	}

	/**
	 * 非零的随机搜索标识
	 */
	public static int getRandom() {
		// nextInt(MAX_VALUE - 1) gives 0 to MAX_VALUE - 2, so adding 1 yields 1 to MAX_VALUE - 1
		// and never 0.
		return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
	}

	/**
	 * 是否首次使用(默认SharedPreferences中的标记, 默认为true)
	 * @param markUsed 为true时记下已使用
	 */
	public static boolean checkFirstUse(String key, Context context, boolean markUsed) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean first = sp.getBoolean(key, true);
		// Only the first marking call writes; later calls read false and return it.
		if (first && markUsed) {
			sp.edit().putBoolean(key, false).commit();
		}
		return first;
	}

	/**
	 * 清除计数
	 */
	public static void removeLaunchCount(Context context, String name, String key) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	/**
	 * 是否已安装该应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (isNull(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * SD卡剩余空间是否不少于mb兆
	 */
	public static boolean checkFreeSpace(int mb) {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The threshold is computed in long, so 4096 MB is 4294967296 bytes without int
			// overflow; any exception, such as missing storage, reports false.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() >= mb * 1024L * 1024L;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 从(lon, lat)指向(lon2, lat2)的方位角, 正北为0, 顺时针, 单位度; 坐标为1e5整数
	 */
	public static float getImgRotate(int lon, int lat, int lon2, int lat2) {
		// The longitude difference is scaled by cos of the start latitude so it compares with
		// north distance; for example, steps of 1000 each way at latitude 60 give dx 500 and dy
		// 1000, about 26.6 degrees.
		double dx = (lon2 - lon) * Math.cos(Math.toRadians(lat / 100000.0));
		double dy = lat2 - lat;
		double degree = Math.toDegrees(Math.atan2(dx, dy));
		// atan2 gives -180 to 180 degrees; negative values are shifted into 0 to 360.
		return (float) (degree < 0 ? degree + 360 : degree);
	}

	/**
	 * 两点距离(米); 第二点为1e5整数坐标
	 */
	public static double distance(double lat, double lon, int lat2, int lon2) {
		double radLat1 = Math.toRadians(lat);
		double radLat2 = Math.toRadians(lat2 / 100000.0);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon) - Math.toRadians(lon2 / 100000.0);
		// Haversine formula on a sphere of radius 6378137 m, the WGS84 equatorial radius.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378137.0;
	}

	/**
	 * 能在w*h像素内显示整个范围的最近地图级别(MapView的级别: 0最近, 17最远, 级别z时全球宽256*2^(17-z)像素)
	 */
	public static int getLevel(int w, int h, double minLat, double minLon, double maxLat, double maxLon) {
		double lonSpan = Math.abs(maxLon - minLon);
		double latSpan = Math.abs(maxLat - minLat);
		for (int level = 0; level < 17; level++) {
			double worldPixels = 256.0 * (1 << (17 - level));
			// Levels are tried from the closest up. For example, a longitude span of 0.01 degrees
			// is about 932 px at level 0 and 466 px at level 1, so w 480 returns 1. Latitude is
			// scaled linearly over 360 degrees, like longitude.
			if (lonSpan / 360 * worldPixels <= w && latSpan / 360 * worldPixels <= h) {
				return level;
			}
		}
		// Reached only when even level 16 is too small; 17 is returned without a check.
		return 17;
	}

	/**
	 * 范围中心 {lon, lat}
	 */
	public static int[] getCenter(int minLat, int minLon, int maxLat, int maxLon) {
		// Longitude comes first, the reverse of the parameter order.
		return new int[] { (minLon + maxLon) / 2, (minLat + maxLat) / 2 };
	}

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 是否为JPEG, PNG或GIF图片数据
	 */
	public static boolean isImageFormat(byte[] data) {
		if (data == null || data.length < 4) {
			return false;
		}
		if ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return true;
		}
		if ((data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return true;
		}
		return data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
	}

	/**
	 * 文件内容是否为图片
	 */
	public static boolean isImageFile(File file) {
		byte[] head = new byte[4];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// A file shorter than 4 bytes, or a short read, gives false.
			return in.read(head) == head.length && isImageFormat(head);
		} catch (Exception e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 图片数据转为BitmapDrawable, 无法解码时返回null
	 */
	public static Drawable byteToDrawable(byte[] data, int sampleSize) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 2 decodes at half width and height; values below 1 act as 1.
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
