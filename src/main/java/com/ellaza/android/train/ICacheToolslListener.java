/*
 * Callback for cache, download and SMS work, which reports its outcome as one of the int codes 21
 * to 32 declared here.
 */
package com.ellaza.android.train;

public interface ICacheToolslListener
{
	public static final int DOWNLOAD_SUCCESS = 21;
	public static final int DOWNLOAD_FAIL = 22;
	public static final int DOWNLOAD_NO_IMAGE = 23;
	public static final int SEND_SMS_SUCCESS = 24;
	public static final int SEND_SMS_FAIL = 25;
	public static final int SEND_SMS_NO_DATA = 26;
	public static final int SEND_SMS_NO_PHONE = 27;
	public static final int SEND_SMS_NO_POI = 28;
	public static final int SEND_SMS_NO_PHONE_NUM = 29;
	public static final int SEND_SMS_EXCEPTION = 30;
	public static final int START = 31;
	public static final int DOWNLOAD_FILE_ERROR = 32;
	
	/**
	 * msg is meant to be one of the codes above; the interface itself does not restrict the value.
	 */
	public void result(int msg);
}
