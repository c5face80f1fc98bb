/*
 * Formats and parses dates with two shared patterns, yyyy-MM-dd HH:mm:ss and yyyy-MM-dd, and
 * counts whole minutes between two dates.
 */
package com.ellaza.user.internal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static String formatDateTime(Date date) {
		return dateTimeFormat.format(date);
	}
	
	public static String formatDate(Date date){
		return dateFormat.format(date);
	}

	@SuppressWarnings("deprecation")
	public static Date parseDate(String str) {
		// Blank input, and input that no step can read, both yield the same fixed fallback Date
		// rather than null.
		if (StringUtils.isBlank(str)) {
			return new Date(80, 0, 1, 0, 0, 0);
		}
		Date result = null;
		try {
			result = dateTimeFormat.parse(str);
		} catch (ParseException e) {}
		if (result == null) {
			try {
				result = dateFormat.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The date-only pattern already accepts the date prefix of an ISO-style string, so the 'T'
		// check forces one more parse that keeps the time. It turns 'T' into a space, drops 'Z'
		// and cuts fractional seconds at the first '.'.
		if (result == null || str.indexOf('T') >= 0) {
			try {
				str = str.replace("T", " ");
				str = str.replace("Z", "");
				String[] dateStrings = str.split("\\.");
				result = dateTimeFormat.parse(dateStrings[0]);
			} catch (ParseException e) {}
		}
		if (result == null) {
			result = new Date(80, 0, 1, 0, 0, 0);
		}
		return result;
	}
	
	
    public static int minutesBetween(Date start, Date end){
        
    	long startm = start.getTime();
		long endm = end.getTime();
		
		// Integer division truncates toward zero: 119 seconds gives 1 minute and -90 seconds gives
		// -1.
		long time = (endm - startm) / 1000;
		
		return (int)(time / 60);
    } 	
}
