/*
 * Helpers for a detail screen: finding or creating cache files on the SD card, downloading an
 * image into such a file, posting an SMS request and reporting its outcome through an
 * ICacheToolslListener, and saving a Drawable as a PNG. getInstance keeps one shared instance but
 * replaces the shared Context on every call, and sendSms uses whichever Context was passed last.
 * saveDrawable chains drawableToBitmap, getImageFile and saveMyBitmap.
 */
package com.ellaza.android.train.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.train.ICacheToolslListener;
import com.ellaza.android.train.net.SimpleHttpHandler;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 周边 - 详情使用Tools
 * 
 */
public class DetailTools{

	private static DetailTools mInstance;
	private static Context mContext;
	
	private DetailTools(){
	}
	
	public static DetailTools getInstance(Context context){
		// Each call overwrites mContext, even when the instance already exists.
		mContext = context;
		if(mInstance==null){
			mInstance = new DetailTools();
		}
		return mInstance;
	}
	
	
	
	

	/**
	 * 存储的文件
	 * 
	 * @param fileName
	 */
	public File getImageFile(String fileName) {
		// Returns null for an empty name, an empty SD card path or any exception; otherwise it
		// returns the file favorable_ plus the name in the coupons directory, creating the
		// directory and the file if absent, so the name 42.png gives favorable_42.png.
		File imageFile = null;
		if (!Tools.isNull(fileName)) {
			try {

				String sdPath = CacheTools.getSDCard();
				if (sdPath == null || "".equals(sdPath.trim())) {
				} else {
					String iamgePath = new String(sdPath + File.separator
							+ "/mapbar/accompany/coupons" + File.separator);
					File file = new File(iamgePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					imageFile = new File(iamgePath + "favorable_" + fileName);
					if (!imageFile.exists()) {
						imageFile.createNewFile();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				imageFile = null;
			}
		}
		return imageFile;
	}
	

	/**
	 * 下载图片
	 * 
	 * @param imageFile
	 *            下载位置
	 * @param imageUrl
	 *            下载路径
	 * @param cacheToolslListener
	 */
	public void savePic(File imageFile, String imageUrl,
			ICacheToolslListener cacheToolslListener) {
		// With no listener nothing happens, not even an error report.
		if (cacheToolslListener != null) {
			// imageFile is dereferenced here, so it must not be null. An empty URL or missing file
			// reports DOWNLOAD_FILE_ERROR without downloading.
			if (Tools.isNull(imageUrl) || !imageFile.exists()) {
				cacheToolslListener.result(ICacheToolslListener.DOWNLOAD_FILE_ERROR);
				return;
			}
			// The download and the reporting of its result are left to CacheTools.
			CacheTools.downImageDetail(imageFile, imageUrl, cacheToolslListener);
		}
	}

	/**
	 * Holds the handler of the latest sendSms call; each call replaces it.
	 */
	private SimpleHttpHandler mSimpleHttpHandler = null;

	/**
	 * 发送短信
	 * 
	 * @param poiId
	 * @param phone
	 * @param type
	 * @param cacheToolslListener
	 */
	public void sendSms(String poiId, String phone, String type,
			final ICacheToolslListener cacheToolslListener) {
		// 开始获取
		cacheToolslListener.result(ICacheToolslListener.START);
		// The listener is called with START before this, so it must not be null.
		StringBuffer urlSb = new StringBuffer("http://service.example/api/");
		// Each value is URI-encoded, and type is added only when it is not empty.
		urlSb.append("sms/send?poi=" + Uri.encode(poiId));
		urlSb.append("&phone=" + Uri.encode(phone));
		if (!Tools.isNull(type)) {
			urlSb.append("&type=" + Uri.encode(type));
		}
		mSimpleHttpHandler = new SimpleHttpHandler(
				"Accompany_sendSMS", DetailTools.mContext);
		mSimpleHttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
		mSimpleHttpHandler.setRequest(urlSb.toString(),
				HttpHandler.HttpRequestType.POST);
		mSimpleHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int resCode, String responseStatusLine,
					byte[] buffer) {
				// Any status other than 200 reports SEND_SMS_FAIL before the body is read.
				if (resCode != 200) {
					if (cacheToolslListener != null)
						cacheToolslListener.result(ICacheToolslListener.SEND_SMS_FAIL);
					return;
				}
				try {
					// The body is read as UTF-8 JSON, and a parse error lands in the catch below,
					// which also reports failure.
					String data = new String(buffer, "utf-8");
					JSONObject smsObj = new JSONObject(data);
					if (smsObj == null || !smsObj.has("result")) {
						cacheToolslListener.result(ICacheToolslListener.SEND_SMS_FAIL);
						return;
					}
					// Only "1" reports SEND_SMS_SUCCESS; "0", other values, an empty value, a missing key, bad
					// JSON and non-200 codes all report SEND_SMS_FAIL.
					String result = smsObj.getString("result");
					if (!Tools.isNull(result)) {
						if (result.equals("0")) {
							cacheToolslListener.result(ICacheToolslListener.SEND_SMS_FAIL);
							return;
						} else if (result.equals("1")) {
							cacheToolslListener.result(ICacheToolslListener.SEND_SMS_SUCCESS);
							return;
						} else {
							cacheToolslListener.result(ICacheToolslListener.SEND_SMS_FAIL);
							return;
						}
					}
					cacheToolslListener.result(ICacheToolslListener.SEND_SMS_FAIL);
				} catch (Exception e) {
					cacheToolslListener.result(ICacheToolslListener.SEND_SMS_FAIL);
				}
			}
		});
		mSimpleHttpHandler.execute();
	}
	
	
	
	
	/**
	 * 保存drawable为图片
	 * @param drawable
	 * @return 是否保存成功
	 */
	public boolean saveDrawable(Drawable drawable){
		// The name is the current time in milliseconds plus .png, so 1700000000000.png is stored
		// as favorable_1700000000000.png; if getImageFile returns null, saveMyBitmap hits an
		// exception on it and returns false.
		return saveMyBitmap(drawableToBitmap(drawable),getImageFile(System.currentTimeMillis()+".png"));
	}
	
	public Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables that are not opaque get ARGB_8888 to keep alpha, and opaque ones get the
		// smaller RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(

		drawable.getIntrinsicWidth(),

		drawable.getIntrinsicHeight(),

		drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888

				: Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// The bounds match the bitmap size, so draw fills the whole canvas at the drawable's
		// natural size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable

		.getIntrinsicHeight());

		drawable.draw(canvas);

		return bitmap;

	}
	
	
	
	/**
	 * 保存图片
	 * 
	 * @param bm
	 * @param bitName
	 * @return 是否保存成功
	 */

	public boolean saveMyBitmap(Bitmap bm, File bitName) {
		FileOutputStream fOut = null;
		boolean isSucc = false;

		try {
			bitName.createNewFile();
			fOut = new FileOutputStream(bitName);
			// PNG is lossless, so the quality value of 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			if (fOut != null) {
				fOut.flush();
				fOut.close();
			}
			// isSucc becomes true only if creating, writing, flushing and closing all finish
			// without an exception.
			isSucc = true;
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			// Closes the stream if an exception left it open; errors here are only printed.
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return isSucc;
	}
}
