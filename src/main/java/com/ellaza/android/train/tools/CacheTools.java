/*
 * Caches the app-center data on the device and downloads the images and update packages that go
 * with it. A refresh JSON string is parsed into categories and channels and written to disk. It is
 * later read back, and the icon URLs found in it drive per-category and per-channel image
 * downloads. Every file path is chosen by the same rule: the mapbar/accompany/.appcenter folder on
 * mounted external storage, otherwise the app's private cache directory. Read markers, counters
 * and the last refresh time live in SharedPreferences. The static methods rely on a static context
 * that only the one-argument constructor sets, so an instance must be built first.
 */
package com.ellaza.android.train.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ellaza.android.net.ConnectedReceiver;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.ICacheToolslListener;
import com.ellaza.android.train.common.AppRefreshItemInfo;
import com.ellaza.android.train.common.ChannelsCategoryItemInfo;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.SearchResult;
import com.ellaza.android.train.common.VersionInfo;
import com.ellaza.android.train.net.SimpleHttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "rawtypes"})
public class CacheTools {

	// Fallback folder used when external storage is not mounted; the context constructor sets it
	// to the context's cache directory, and the no-argument constructor leaves it null.
	private File privateCache;
	// Shared by every instance and by the static helpers; each call to the context constructor
	// replaces it, so the last-created instance's context is the one in use.
	private static Context context;
	// Reassigned on every download request, so it only ever refers to the most recent handler
	// started by either download method.
	private static SimpleHttpHandler httpHandler = null;
	// Folder and file-name tags; the first three form the external cache path
	// mapbar/accompany/.appcenter, and the last two prefix saved icon names.
	private static String mapbar = "mapbar";
	private static String accompany = "accompany";
	private static String appcenter = ".appcenter";
	private static String listicon = "listicon";
	private static String titleicon = "titleicon";
	// Set only by getLocalApkInfo and read by getApkFile; it stays null until a matching package
	// has been found there.
	private File apkFile;

	public CacheTools() {
		super();
	}

	// This constructor must run before any static method that uses context (downImage,
	// downImageDetail, isHaveNetwork and the preference helpers), because it is the only place the
	// static context is assigned.
	public CacheTools(Context mContext) {
		super();
		context = mContext;
		privateCache = context.getCacheDir();
	}

	public File getPrivateCache() {
		return privateCache;
	}

	public void setPrivateCache(File privateCache) {
		this.privateCache = privateCache;
	}

	/**
	 * Returns true (and deletes the file) if the file is older than the given
	 * number of days or does not exist.
	 */
	public static boolean isExpired(File filePath, int expiredTime) {
		// The day count is widened to long before multiplying, so large values do not overflow
		// int. Example: 15 days gives 15*24*3600*1000 = 1296000000 ms.
		long currentTime = new Date().getTime();
		long expiredMs = expiredTime * 24L * 3600
				* 1000;

		// A file younger than the limit is kept; an older one is deleted before returning true, so
		// callers such as fileToDrawable see it gone afterwards.
		if (filePath.exists()) {
			long fileModTime = filePath.lastModified();
			if (currentTime - fileModTime < expiredMs) {
				return false;
			}
			filePath.delete();
		} else if (filePath.isDirectory()) {
			filePath.delete();
		}
		return true;
	}

	/**
	 * Downloads an image and stores it in the given file.
	 */
	public static void downImage(final File imageFile, String imageUrl) {
		// Both null and empty URLs are ignored silently, and no request is made.
		if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {

			// The handler is built with the static context, so this method needs a prior
			// CacheTools(Context) call.
			httpHandler = new SimpleHttpHandler("Accompany_downloadimage",
					context);
			httpHandler.setCache(HttpHandler.CacheType.NOCACHE);
			httpHandler.setRequest(imageUrl, HttpHandler.HttpRequestType.GET);
			httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int resCode, String responseStatusLine,
						byte[] buffer) {
					// The file is only touched on HTTP 200 with a body that Tools.isImageFormat
					// accepts; on any other outcome an existing file is left as it was.
					if (resCode == 200) {
						if (Tools.isImageFormat(buffer)) {
							if (buffer != null) {
								try {
									// The old file is removed before writing; if opening or
									// writing fails, the partial file is deleted again, so no
									// broken image remains on disk.
									if (imageFile.exists()) {
										imageFile.delete();
									}
									FileOutputStream outStream = new FileOutputStream(
											imageFile);
									try {
										outStream.write(buffer, 0, buffer.length);
										outStream.flush();
									} finally {
										outStream.close();
									}
								} catch (FileNotFoundException e) {
									imageFile.delete();
									e.printStackTrace();
								} catch (IOException e) {
									imageFile.delete();
									e.printStackTrace();
								}
							}
						}
					}
				}
			});
			httpHandler.execute();
		}
	}

	/**
	 * Downloads an image into an existing file and reports progress to the
	 * listener.
	 */
	public static void downImageDetail(final File imageFile, String imageUrl,
			final ICacheToolslListener cacheToolslListener) {
		// With a null listener nothing happens at all, not even the download.
		if (cacheToolslListener != null) {
			// The target file has to exist already; a missing file or an empty URL is reported as
			// DOWNLOAD_FILE_ERROR and nothing is requested.
			if (Tools.isNull(imageUrl) || !imageFile.exists()) {
				cacheToolslListener.result(ICacheToolslListener.DOWNLOAD_FILE_ERROR);
			} else {
				if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
					// START is reported before the request is sent, and exactly one of
					// DOWNLOAD_SUCCESS, DOWNLOAD_NO_IMAGE or DOWNLOAD_FAIL follows on a response,
					// except when the write throws.
					cacheToolslListener.result(ICacheToolslListener.START);
					httpHandler = new SimpleHttpHandler(
							"Accompany_downloadimage", context);
					httpHandler.setCache(HttpHandler.CacheType.NOCACHE);
					httpHandler.setRequest(imageUrl, HttpHandler.HttpRequestType.GET);
					httpHandler
							.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

								@Override
								public void onResponse(int resCode,
										String responseStatusLine, byte[] buffer) {
									if (resCode == 200) {
										if (Tools.isImageFormat(buffer)) {
											if (buffer != null) {
												try {
													if (imageFile.exists()) {
														imageFile.delete();
													}
													FileOutputStream outStream = new FileOutputStream(
															imageFile);
													outStream.write(buffer, 0,
															buffer.length);
													outStream.flush();
													// The stream is closed only on the success path, and
													// DOWNLOAD_SUCCESS is sent only after flush and
													// close both complete.
													outStream.close();
													cacheToolslListener.result(ICacheToolslListener.DOWNLOAD_SUCCESS);
												} catch (FileNotFoundException e) {
													imageFile.delete();
													e.printStackTrace();
												} catch (IOException e) {
													imageFile.delete();
													e.printStackTrace();
												}
											}
										} else {
											cacheToolslListener.result(ICacheToolslListener.DOWNLOAD_NO_IMAGE);
										}
									} else {
										cacheToolslListener.result(ICacheToolslListener.DOWNLOAD_FAIL);
									}
								}
							});
					httpHandler.execute();
				}
			}
		}
	}

	/**
	 * Loads a cached image file as a drawable, or null if it is missing,
	 * invalid or expired.
	 */
	public static Drawable fileToDrawable(String imagePath) {
		// Returns null in three cases: the file is missing, it is not an image (the file is
		// deleted), or it is older than 15 days (isExpired deletes it).
		Drawable drawable = null;
		File file = new File(imagePath);
		if (file.exists()) {
			if (!Tools.isImageFile(file)) {
				file.delete();
			} else {
				if (isExpired(file, 15)) {
				} else {
					Bitmap bm = BitmapFactory.decodeFile(imagePath);
					// Uses the deprecated BitmapDrawable constructor that takes no Resources,
					// which the class-level annotation allows.
					drawable = new BitmapDrawable(bm);
				}
			}
		}
		return drawable;
	}

	/**
	 * Saves the JSON to a temporary file, then renames it to the cache file.
	 */
	public void saveCacheJson(String json) {
		// Declared outside the try so the catch block can remove a leftover temp file.
		File tempFile = null;
		if (json != null && !json.equalsIgnoreCase("")) {
			try {
				String sdPath = getSDCard();
				File tempFileParent;
				// The target folder follows the shared rule: the private cache when external
				// storage is missing, otherwise mapbar/accompany/.appcenter, created one level at
				// a time with mkdir.
				if (sdPath == null) {
					tempFileParent = privateCache;
				} else {
					File tempFileDir1 = new File(sdPath + File.separator
							+ mapbar);
					File tempFileDir2;
					if (!tempFileDir1.exists()) {
						tempFileDir1.mkdir();
					}
					tempFileDir2 = new File(tempFileDir1 + File.separator
							+ accompany);
					if (!tempFileDir2.exists()) {
						tempFileDir2.mkdir();
					}
					tempFileParent = new File(tempFileDir2 + File.separator
							+ appcenter);
					if (!tempFileParent.exists()) {
						tempFileParent.mkdir();
					}
				}
				// The JSON is first written to cache_json.tmp and only renamed to cache_json.txt
				// once it has been written and closed, so readCacheToJson does not pick up a
				// half-written file.
				tempFile = new File(tempFileParent + "/cache_json.tmp");
				if (tempFile.exists()) {
					tempFile.delete();
				}
				tempFile.createNewFile();
				FileWriter fw = new FileWriter(tempFile);
				PrintWriter out = new PrintWriter(fw);
				out.write(json);
				out.flush();
				fw.close();
				out.close();
				File cacheFile = new File(tempFileParent + "/cache_json.txt");
				tempFile.renameTo(cacheFile);
			} catch (Exception e) {
				if(tempFile.exists()){
					tempFile.delete();
				}
			}
		}
	}

	/**
	 * Reads the cached JSON file, or returns null if it is missing or empty.
	 */
	public String readCacheToJson() {
		String json = null;
		String sdPath = getSDCard();
		File cacheFileParent;
		if (sdPath == null) {
			cacheFileParent = privateCache;
		} else {
			// Must match the folder saveCacheJson builds from its name fields; since the Android
			// separator is "/", both give the same path.
			cacheFileParent = new File(sdPath + "/mapbar/accompany/.appcenter");
		}
		File cacheFile = new File(cacheFileParent + "/cache_json.txt");
		if (cacheFile.exists()) {
			StringBuffer strBuf;
			try {
				// Decoded as UTF-8 and read one character at a time while the reader reports
				// ready, so the text comes back unchanged, line breaks included.
				BufferedReader breader = new BufferedReader(
						new InputStreamReader(new FileInputStream(cacheFile),
								Charset.forName("utf-8")));
				strBuf = new StringBuffer();
				while (breader.ready()) {
					strBuf.append((char) breader.read());
				}
				breader.close();
			} catch (Exception e) {
				// A read error yields null, the same result as a missing or empty file.
				return json;
			}
			if (strBuf != null && strBuf.length() != 0) {
				json = strBuf.toString();
			}
		}
		return json;
	}

	/**
	 * Whether the cached JSON file exists.
	 */
	public boolean exists() {
		// Uses the same folder rule as saveCacheJson and readCacheToJson, so all three agree on
		// which cache_json.txt they mean.
		boolean exists = false;
		try {
			String sdPath = getSDCard();
			File cacheFileParent;
			if (sdPath == null) {
				cacheFileParent = privateCache;
			} else {
				cacheFileParent = new File(sdPath
						+ "/mapbar/accompany/.appcenter");
			}
			File cacheFile = new File(cacheFileParent + "/cache_json.txt");
			if (cacheFile.exists()) {
				exists = true;
			}

		} catch (Exception e) {
		}
		return exists;
	}

	// Loads the bundled default search JSON from the assets file search.txt; any error gives null,
	// and the stream is closed in every case.
	public String readSearchDefaultToJson() {

		InputStream is = null;
		String json = null;
		try {
			is = context.getAssets().open("search.txt");
			json = inputStream2String(is);

		} catch (Exception e) {
			json = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return json;
	}

	// Joins the lines with no separator, so line breaks are dropped: "a\nb" becomes "ab". Uses the
	// platform default charset, and returns null if reading fails.
	public String inputStream2String(InputStream is) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(is));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			return buffer.toString();
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Returns the absolute path of the external storage, or null if it is not
	 * mounted.
	 */
	public static String getSDCard() {
		// Only the MEDIA_MOUNTED state counts; read-only or shared storage also returns null,
		// which sends callers to the private cache.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			return null;
		} else {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}

	// Always returns a SearchResult. Its count and app info are filled only when parseRefreshJson
	// gives a non-null result with a non-zero total, and otherwise it keeps its defaults.
	public SearchResult parseJson(String json) {
		SearchResult sr = new SearchResult();
		AppRefreshItemInfo info = parseRefreshJson(json);
		if (info != null) {
			if (info.getAllCount() != 0) {
				sr.setAllCount(info.getAllCount());
				sr.setAppInfo(info);
			}
		}
		return sr;
	}

	// Downloads each category's list and title icons unless they are already on disk. Without
	// external storage the files sit flat in the private cache; with it, each category gets its
	// own subfolder.
	public void saveCategoryImage(Vector<ChannelsCategoryItemInfo> channelsCatResults) {
		if (channelsCatResults == null || channelsCatResults.isEmpty()) {
			return;
		}
		String sdPath = getSDCard();
		int categorysLength = channelsCatResults.size();
		if (sdPath == null) {
			for (int i = 0; i < categorysLength; i++) {
				ChannelsCategoryItemInfo cateInfo = channelsCatResults.get(i);
				String imageUrl = cateInfo.mListIcon;
				if (imageUrl != null) {
					String[] strs = imageUrl.split(File.separator);
					String fileName = strs[strs.length - 1];
					File file = new File(privateCache + File.separator
							+ cateInfo.mId + "_" + listicon + "_" + fileName);
					if (!file.exists()) {
						downImage(file, imageUrl);
					}
				}
				String imageUrl2 = cateInfo.mTitleIcon;
				if (imageUrl2 != null) {
					String[] strs2 = imageUrl2.split(File.separator);
					String fileName2 = strs2[strs2.length - 1];
					File file2 = new File(privateCache + File.separator
							+ cateInfo.mId + "_" + titleicon + "_" + fileName2);
					if (!file2.exists()) {
						downImage(file2, imageUrl2);
					}
				}
			}
		} else {
			// Each category folder is created here; saveChannelsImage writes into these folders
			// only if they exist, so this method must run first.
			File rootFile = new File(sdPath + "/mapbar/accompany/.appcenter");
			for (int i = 0; i < categorysLength; i++) {
				ChannelsCategoryItemInfo cateInfo = channelsCatResults.get(i);
				File catFile = new File(rootFile + File.separator
						+ cateInfo.mId);
				if (!catFile.exists()) {
					catFile.mkdir();
				}
				String imageUrl = cateInfo.mListIcon;
				// No channel prefix is passed because the category folder already keeps names
				// apart, giving .appcenter/12/listicon_a.png.
				File file = getDownloadFile(listicon, catFile, imageUrl, null);
				if (file != null) {
					downImage(file, imageUrl);
				}
				String imageUrl2 = cateInfo.mTitleIcon;
				File file2 = getDownloadFile(titleicon, catFile, imageUrl2,
						null);
				if (file2 != null) {
					downImage(file2, imageUrl2);
				}
			}
		}
	}

	/**
	 * Builds the local file for an image URL, or returns null if it already
	 * exists.
	 */
	private File getDownloadFile(String imageTag, File imageParentPath,
			String imageUrl, String channelId) {
		// Returning null for an existing file means cached icons are never downloaded again until
		// they are deleted.
		if (imageUrl == null) {
			return null;
		}
		// String.split drops trailing empty strings, so a URL ending in "/" takes its last
		// non-empty segment as the name.
		String[] strs = imageUrl.split(File.separator);
		String fileName = strs[strs.length - 1];
		File downFile;
		if (channelId != null) {
			downFile = new File(imageParentPath + File.separator + channelId
					+ "_" + imageTag + "_" + fileName);
		} else {
			downFile = new File(imageParentPath + File.separator + imageTag
					+ "_" + fileName);
		}
		if (downFile.exists()) {
			downFile = null;
		}
		return downFile;
	}

	// Downloads each channel's list icon, named by the channel id. The channels list must be
	// non-null, because its size is read before any check.
	public void saveChannelsImage(ChannelsCategoryItemInfo channelsCategoryInfo) {
		if (channelsCategoryInfo != null) {
			int channelsLength = channelsCategoryInfo.channels.size();
			String sdPath = getSDCard();
			if (sdPath == null) {
				for (int i = 0; i < channelsLength; i++) {
					ItemInfo info = channelsCategoryInfo.getChannels().get(i);
					// Channel icons come from the string map filled by parseRefreshJson under the
					// key "listicon".
					String imageUrl3 = info.get("listicon");
					if (imageUrl3 != null) {
						String[] strs3 = imageUrl3.split(File.separator);
						String fileName3 = strs3[strs3.length - 1];
						File file3 = new File(privateCache + File.separator
								+ info.mId + "_" + listicon + "_" + fileName3);
						if (!file3.exists()) {
							downImage(file3, imageUrl3);
						}
					}
				}
			} else {
				File rootFile = new File(sdPath
						+ "/mapbar/accompany/.appcenter");
				String cateId = channelsCategoryInfo.mId;
				File catFile = new File(rootFile + File.separator + cateId);
				// If the category folder has not been created by saveCategoryImage, no channel
				// icons are downloaded for it.
				if (catFile.exists()) {
					for (int i = 0; i < channelsLength; i++) {
						ItemInfo info = channelsCategoryInfo.getChannels().get(
								i);
						String imageUrl3 = info.get("listicon");
						// The channel id is passed as prefix so channels in one category folder do
						// not clash: .appcenter/12/7_listicon_b.png.
						File file3 = getDownloadFile(listicon, catFile,
								imageUrl3, info.mId);
						if (file3 != null) {
							downImage(file3, imageUrl3);
						}
					}
				}
			}
		}
	}

	// Reports true as soon as the connectivity manager returns any active NetworkInfo; its
	// connected state is not checked.
	public boolean isHaveNetwork() {
		ConnectedReceiver mConnectedReceiver = ConnectedReceiver
				.getInstance(context);
		ConnectivityManager mConnMgr = mConnectedReceiver
				.getConnectivityManager();
		if (mConnMgr != null) {
			NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();
			if (networkInfo != null) {
				return true;
			}
		}
		return false;
	}

	// Same folder rule as the JSON cache, creating mapbar, accompany and .appcenter one level at a
	// time; without external storage it falls back to the context cache directory.
	public File getApkSavePath() {
		String path = CacheTools.getSDCard();
		File savePath;
		if (path == null) {
			savePath = context.getCacheDir();
		} else {
			File tempFileDir1 = new File(path + File.separator + "mapbar");
			File tempFileDir2;
			if (!tempFileDir1.exists()) {
				tempFileDir1.mkdir();
			}
			tempFileDir2 = new File(tempFileDir1 + File.separator + "accompany");
			if (!tempFileDir2.exists()) {
				tempFileDir2.mkdir();
			}
			savePath = new File(tempFileDir2 + File.separator + ".appcenter");
			if (!savePath.exists()) {
				savePath.mkdir();
			}
		}
		return savePath;
	}

	/**
	 * Whether a downloaded APK newer than the installed version exists; an
	 * older downloaded APK is deleted.
	 */
	public boolean checkLocalApkCanInstall() {
		boolean result = false;
		// Scans the save folder for .apk files and remembers the last one whose package name
		// matches the accompany package, along with its versionCode.
		File savePath = getApkSavePath();
		int localApkVersionCode = 0;
		File apkFile = null;
		if (savePath.exists()) {
			File[] files = savePath.listFiles();
			if (files != null && files.length != 0) {
				PackageManager pm = context.getPackageManager();
				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().endsWith(".apk")) {
						try {
							PackageInfo info = pm.getPackageArchiveInfo(
									files[i].getAbsolutePath(),
									PackageManager.GET_ACTIVITIES);
							// An archive the package manager cannot read is deleted, and false is
							// returned at once without looking at the remaining files.
							if (info == null) {
								files[i].delete();
								return result;
							} else {
								if (info.packageName
										.equalsIgnoreCase(Configs.ACCOMPANY_PACKAGE_NAME)) {
									apkFile = new File(savePath
											+ File.separator + files[i].getName());
									localApkVersionCode = info.versionCode;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							files[i].delete();
							return result;
						}
					}
				}

				// Compares against the installed package. Example: installed 10 and downloaded 12
				// gives true; downloaded 10 or lower is deleted and gives false.
				if (apkFile != null && apkFile.exists()) {
					try {
						PackageInfo packInfo = pm.getPackageInfo(
								Configs.ACCOMPANY_PACKAGE_NAME, 0);
						if (packInfo.versionCode < localApkVersionCode) {
							result = true;
						} else {
							if (apkFile != null && apkFile.exists()) {
								apkFile.delete();
								result = false;
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						return result;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reads the version of the downloaded APK and remembers its file.
	 */
	public VersionInfo getLocalApkInfo() {
		// Uses Configs.APK_PATH instead of getApkSavePath, so the folder it scans can differ from
		// the one checkLocalApkCanInstall scans.
		VersionInfo vInfo = new VersionInfo();
		String path = CacheTools.getSDCard();
		File savePath;
		if (path == null) {
			savePath = context.getCacheDir();
		} else {
			savePath = new File(path + Configs.APK_PATH);
		}
		File[] files = savePath.listFiles();
		// A missing or unreadable folder gives an empty VersionInfo, not null.
		if (files == null) {
			return vInfo;
		}
		PackageManager pm = context.getPackageManager();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().endsWith(".apk")) {
				try {
					PackageInfo info = pm.getPackageArchiveInfo(
							files[i].getAbsolutePath(),
							PackageManager.GET_ACTIVITIES);
					// An unreadable archive is deleted and null is returned, so callers must
					// handle both null and an empty VersionInfo.
					if (info == null) {
						files[i].delete();
						return null;
					} else {
						if (info.packageName
								.equalsIgnoreCase(Configs.ACCOMPANY_PACKAGE_NAME)) {
							String versionName = info.versionName;
							vInfo.setVersionName(versionName);
							File apkFile = new File(savePath + File.separator
									+ files[i].getName());
							// Stores the matching archive in the field so getApkFile can return
							// it; if several match, the last one listed wins.
							this.apkFile = apkFile;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					files[i].delete();
					return null;
				}
			}
		}

		return vInfo;
	}

	// Returns null until getLocalApkInfo has found a matching archive.
	public File getApkFile() {
		return apkFile;
	}

	/**
	 * Parses the refresh JSON; returns null if it is empty, invalid or not a
	 * refresh.
	 */
	public AppRefreshItemInfo parseRefreshJson(String json) {
		// Returns null when the input is empty, when "refresh" is missing or false, or when any
		// JSON access fails; otherwise refresh is set to true.
		AppRefreshItemInfo sr = new AppRefreshItemInfo();
		try {
			if (Tools.isNull(json)) {
				sr = null;
			} else {
				JSONObject obj;
				obj = new JSONObject(json);
				Vector<ChannelsCategoryItemInfo> channelsCatResults = new Vector<ChannelsCategoryItemInfo>();
				if (!obj.has("refresh")) {
					sr = null;
				} else {
					if (!obj.getBoolean("refresh")) {
						sr = null;
					} else {
						sr.setRefresh(true);
						if (obj.has("updatetime")) {
							sr.setUpdatetime(obj.getLong("updatetime"));
						}
						if (obj.has("updateCount")) {
							sr.setUpdateCount(obj.getInt("updateCount"));
						}
						// Without a "categorys" array, the result carries only refresh, updatetime
						// and updateCount, with no category list.
						if (obj.has("categorys")) {
							JSONArray array = obj.getJSONArray("categorys");
							int categorysLength = array.length();
							for (int i = 0; i < categorysLength; i++) {
								JSONObject category = array.getJSONObject(i);
								// Entries without both id and name are skipped, but they still
								// count toward the total set below.
								if (category.has("id")
										&& category.has("name")) {
									ChannelsCategoryItemInfo cateInfo = new ChannelsCategoryItemInfo();
									Vector<ItemInfo> thisChannels = new Vector<ItemInfo>();
									cateInfo.mId = category.getString("id");
									cateInfo.mName = category.getString("name");
									if (category.has("listicon")) {
										cateInfo.mListIcon = category
												.getString("listicon");
									}
									if (category.has("titleicon")) {
										cateInfo.mTitleIcon = category
												.getString("titleicon");
									}

									if (category.has("hasStatus")) {
										cateInfo.hasStatus = category
												.getBoolean("hasStatus");
									} else {
										cateInfo.hasStatus = false;
									}

									if (category.has("expand")) {
										cateInfo.mExpand = category
												.getInt("expand");
									} else {
										cateInfo.mExpand = 0;
									}

									if (category.has("count")) {
										cateInfo.updateCount = category
												.getInt("count");
									} else {
										cateInfo.updateCount = 0;
									}

									if (category.has("description")) {
										cateInfo.description = category
												.getString("description");
									} else {
										cateInfo.description = "";
									}
									// A category is added to the result only if it has a
									// "channels" array, so a category without one is dropped even
									// though it has an id and name.
									if (category.has("channels")) {
										JSONArray channels = category
												.getJSONArray("channels");
										int channelsLength = channels.length();
										for (int j = 0; j < channelsLength; j++) {
											JSONObject channel = channels
													.getJSONObject(j);
											// Channels need both id and name. Most other fields
											// are copied as strings into the item's key map, while
											// the numeric and boolean ones go into typed fields.
											if (channel.has("id")
													&& channel.has("name")) {
												ItemInfo item = new ItemInfo();
												item.mId = channel
														.getString("id");
												item.mName = channel
														.getString("name");
												if (channel.has("icon")) {
													item.put("icon",
															channel.getString("icon"));
												}
												if (channel.has("snippet")) {
													item.put("snippet",
															channel.getString("snippet"));
												}
												if (channel.has("rating")) {
													item.put("rating",
															channel.getString("rating"));
												}
												if (channel.has("categoryID")) {
													item.put("categoryID",
															channel.getString("categoryID"));
												}
												if (channel.has("localResIcon")) {
													item.put("localResIcon",
															channel.getString("localResIcon"));
												}
												if (channel.has("listicon")) {
													item.put("listicon",
															channel.getString("listicon"));
												}
												if (channel.has("distance")) {
													item.put("distance",
															channel.getString("distance"));
												}
												if (channel.has("titleicon")) {
													item.put("titleicon",
															channel.getString("titleicon"));
												}
												if (channel.has("notdelete")) {
													item.put("notdelete",
															channel.getString("notdelete"));
												} else {
													// A missing notdelete flag is stored as the string
													// "false", so readers always find the key.
													item.put("notdelete","false");
												}
												if (channel.has("refreshTime")) {
													item.mRefreshTime = channel
															.getInt("refreshTime");
												} else {
													// Defaults when the channel gives none: refreshTime
													// 5*60*1000 = 300000, refreshRange 500.
													item.mRefreshTime = 5 * 60 * 1000;
												}
												if (channel.has("refreshRange")) {
													item.mRefreshRange = channel
															.getInt("refreshRange");
												} else {
													item.mRefreshRange = 500;
												}
												if (channel
														.has("templateAlias")) {
													item.put("templateAlias",
															channel.getString("templateAlias"));
												}
												if (channel.has("redirect")) {
													item.put("redirect",
															channel.getString("redirect"));
												}
												if (channel.has("flush")) {
													item.put("flush",
															channel.getString("flush"));
												}
												if (channel.has("status")) {
													item.put("status",
															channel.getString("status"));
												}
												if (channel.has("mode")) {
													item.mMode = channel
															.getInt("mode");
												}
												if (channel.has("polling")) {
													item.mPolling = channel
															.getInt("polling");
												}
												if (channel.has("remain")) {
													item.mRemain = channel
															.getLong("remain");
												}
												if (channel
														.has("useDefaultPic")) {
													item.mUseDefaultPic = channel
															.getBoolean("useDefaultPic");
												}
												if (channel.has("scrolltime")) {
													item.mScrolltime = channel
															.getLong("scrolltime");
												}
												if (channel.has("showtype")) {
													item.put("showtype",
															channel.getString("showtype"));
												}
												if (channel.has("showView")) {
													item.put("showView",
															channel.getString("showView"));
												}
												if (channel
														.has("showContents")) {
													item.put("showContents",
															channel.getString("showContents"));
												}

												if (channel.has("isnew")) {
													item.put("isnew",
															channel.getString("isnew"));
												}

												thisChannels.add(item);
											}
										}
										cateInfo.setChannels(thisChannels);
										channelsCatResults.add(cateInfo);
									}
								}
							}
							// allCount is the raw array length, not the number kept. Example: 3
							// entries where one lacks a name give allCount 3 and a list of 2.
							sr.setAllCount(categorysLength);
							sr.setChannelsCatResults(channelsCatResults);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return sr;
	}

	// Returns 0 when no refresh time has been saved yet.
	public long readAppRefreshTime() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("refreshTime",
				Context.MODE_PRIVATE);
		return sharedPreferences.getLong("refreshTime", 0);
	}

	// Each counter lives in its own preferences file named after its key; commit writes
	// synchronously.
	public void saveAppRefreshTime(long time) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("refreshTime",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("refreshTime");
		editor.putLong("refreshTime", time);
		editor.commit();
	}

	public int readAppStatusCount() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("statusCount",
				Context.MODE_PRIVATE);
		return sharedPreferences.getInt("statusCount", 0);
	}

	public void saveAppStatusCount(int status) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("statusCount",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("statusCount");
		editor.putInt("statusCount", status);
		editor.commit();
	}

	public String readAppReadedChannels() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("appReaded",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("readedChannels", "");
	}

	// Appends the id and a comma without checking for duplicates. Example: "" then 7 then 9 gives
	// "7,9,", and saving 7 again gives "7,9,7,".
	public void saveAppReadedChannels(String channelId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("appReaded",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String clickChannels = sharedPreferences.getString("readedChannels", "");
		editor.putString("readedChannels", clickChannels + channelId + ",");
		editor.commit();
	}

	// Replaces the whole comma-separated list, for example to write back a trimmed list.
	public void saveAppReadedChannelsIds(String channelIds) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("appReaded",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("readedChannels", channelIds);
		editor.commit();
	}

	public String readAppReadedCategorys() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("appReaded",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("readedCategorys", "");
	}

	// Categories share the appReaded preferences file with channels but use the key
	// readedCategorys; the append rule is the same.
	public void saveAppReadedCategorys(String categoryId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("appReaded",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String clickCategory = sharedPreferences.getString("readedCategorys", "");
		editor.putString("readedCategorys", clickCategory + categoryId + ",");
		editor.commit();
	}

	public void saveAppReadedCategorysIds(String categoryIds) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("appReaded",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("readedCategorys", categoryIds);
		editor.commit();
	}
	
	public int readAppReadedChanneslsCount() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("readedChannelsCount",
				Context.MODE_PRIVATE);
		return sharedPreferences.getInt("readedChannelsCount", 0);
	}
	
	public void saveAppReadedChannelsCount(int channelsCount) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("readedChannelsCount",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("readedChannelsCount", channelsCount);
		editor.commit();
	}

	// Clears both the category and channel read lists, since they share one file.
	public void clearAppReadedCategorys() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("appReaded",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("readedCategorys");
		editor.remove("readedChannels");
		editor.commit();
	}

	public void clearAppStatusCount() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("statusCount",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("statusCount");
		editor.commit();
	}
	
	public void clearReadedChannelsCount() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("readedChannelsCount",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("readedChannelsCount");
		editor.commit();
	}

	public void clearAppRefreshTime() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("refreshTime",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("refreshTime");
		editor.commit();
	}
	
	// Returns true as soon as any .apk in the save folder belongs to the MAPNAVI package. As in
	// checkLocalApkCanInstall, an unreadable archive is deleted and stops the scan with false.
	public boolean checkLocBeeApk() {
		boolean result = false;
		File savePath = getApkSavePath();
		if (savePath.exists()) {
			File[] files = savePath.listFiles();
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().endsWith(".apk")) {
						PackageManager pm = context.getPackageManager();
						try {
							PackageInfo info = pm.getPackageArchiveInfo(
									files[i].getAbsolutePath(),
									PackageManager.GET_ACTIVITIES);
							if (info == null) {
								files[i].delete();
								return result;
							} else {
								if (info.packageName
										.equalsIgnoreCase(Configs.MAPNAVI_PACKAGE_NAME)) {
									result = true;
									return result;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							files[i].delete();
							return result;
						}
					}
				}

			}
		}
		return result;
	}

	// mkdirs creates every missing parent, unlike the one-level mkdir calls used elsewhere.
	public static void createMainFile(String mFile) {

		File file = new File(mFile);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	// Reads the whole file in 1000-byte chunks and returns its bytes. Any error prints the trace,
	// closes both streams and returns null.
	public static byte[] getByte(String fileName) {
		byte[] bt;
		bt = null;
		FileInputStream stream = null;
		ByteArrayOutputStream out = null;
		try {
			stream = new FileInputStream(fileName);
			out = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = stream.read(b)) != -1)
				out.write(b, 0, n);
			stream.close();
			out.close();

			bt = out.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return bt;
	}

}
