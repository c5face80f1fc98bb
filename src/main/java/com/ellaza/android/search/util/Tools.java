/*
 * Static string helpers for the search package: query escaping, distance text, a digit-to-letter
 * substitution for coordinates with its inverse, a position-keyed XOR, feedback JSON building and
 * splitting on ';'. The only shared state is two lookup tables filled once in the static block;
 * they are mirror images, so getEncryptNum and getLocationNum undo each other.
 */
package com.ellaza.android.search.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明<br>
 * 字符转换工具类
 *  
 */
public class Tools {
	/**
	 * 编码对照
	 */
	private static Hashtable<String, String> locationKey = new Hashtable<String, String>();

	/**
	 * 解码对照
	 */
	private static Hashtable<String, String> decryptionKey = new Hashtable<String, String>();
	
	static {
		// Each letter stands for one decimal digit; decryptionKey below holds the exact reverse
		// pairs, and both must change together or coordinate round trips break.
		locationKey.put("a", "0");
		locationKey.put("b", "1");
		locationKey.put("e", "2");
		locationKey.put("f", "3");
		locationKey.put("n", "4");
		locationKey.put("m", "5");
		locationKey.put("k", "6");
		locationKey.put("l", "7");
		locationKey.put("g", "8");
		locationKey.put("h", "9");
		decryptionKey.put("0", "a");
		decryptionKey.put("1", "b");
		decryptionKey.put("2", "e");
		decryptionKey.put("3", "f");
		decryptionKey.put("4", "n");
		decryptionKey.put("5", "m");
		decryptionKey.put("6", "k");
		decryptionKey.put("7", "l");
		decryptionKey.put("8", "g");
		decryptionKey.put("9", "h");
	}
	
	/**
	 * encodeUTF8:<br>
	 * 把字符串转换成UTF-8格式<br>
	 * @param str 需要转换的字符串
	 * @return 已经转完码的字符串
	 */
	public static String encodeUTF8(String str) {
		// Null, or the "" literal compared by reference, returns ""; any other empty string skips
		// the loop and also yields "".
		if (str != null && str != "") {
			String charset = "utf-8";
			// One char gives at most 3 UTF-8 bytes, 9 output chars; a surrogate pair gives 4
			// bytes, 12 chars for 2 input chars, so this capacity is enough.
			StringBuffer sb = new StringBuffer(str.length() * 9);

			try {
				for (int i = 0; i < str.length(); i++) {
					char ch = str.charAt(i);
					// Only chars above 255, space and '%' are escaped; other Latin-1 characters,
					// including &, = and ?, pass through unchanged. Example: "a b" becomes a%20b.
					if (ch > 255 || ch == ' ' || ch == '%') {
						// A high surrogate followed by a low one is encoded as one 4-byte
						// sequence, and i then skips the pair.
						int end = Character.isHighSurrogate(ch) && i + 1 < str.length()
								&& Character.isLowSurrogate(str.charAt(i + 1)) ? i + 2 : i + 1;
						byte[] buf = str.substring(i, end).getBytes(charset);
						i = end - 1;
						for (int j = 0; j < buf.length; j++) {
							sb.append('%').append(
									Integer.toHexString(buf[j] & 0xff)
											.toUpperCase());
						}
					} else {
						sb.append(ch);
					}
				}
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		} else {
			return "";
		}
	}

	/**
	 * formatKM:<br>
	 * 控制公里数格式的方法.<br>
	 * 小于一公里显示: 米<br>
	 * 其余显示: **km(保留一位小数, 整数公里或超过999.9公里时不显示小数)<br>
	 * @param m 米
	 * @return String 公里数
	 */
	public static String formatKM(int m) {
		// Negative values also take this branch, so -5 shows -5m.
		if (m < 1000) {
			return m + "m";
		} else {
			// Distance in tenths of a kilometre, rounded: 1234 m gives 12.34, rounded to 12, shown
			// as 1.2km; 1960 m rounds to 20 and shows 2km.
			double a = (double) m * 10 / 1000;
			int km = (int) Math.round(a);
			// From 1000.0 km on, integer division drops the decimal: 1234567 m gives 12346 and
			// shows 1234km.
			if (km > 9999) {
				return km / 10 + "km";
			} else if (km % 10 == 0) {
				return km / 10 + "km";
			} else {
				return km / 10.0 + "km";
			}
		}
	}
	
	/**
	 * isNumeric:<br>
	 * 判断是否是数字<br>
	 * @param str 字符串
 	* @return boolean 数字
	 */
	public static boolean isNumeric(String str) {
		// The * allows zero digits, so "" counts as numeric; null throws from matcher.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * characterFilter:字符串过滤<br>
	 * @param source String 需要过滤的字符串
	 * @return String 过滤后的字符串
	 */
	public static String characterFilter(String source) {
		// Example: "50%+" becomes 50%25%2B.
		if (source == null) {
			source = "";
		} else {
			// Runs first, so the escapes of the later steps are not escaped again.
			if (source.indexOf("%") != -1) {
				source = source.replaceAll("%", "%25");
			}
			if (source.indexOf("+") != -1) {
				source = source.replaceAll("\\+", "%2B");
			}
			if (source.indexOf("/") != -1) {
				source = source.replaceAll("/", "%2F");
			}
			if (source.indexOf("?") != -1) {
				source = source.replaceAll("\\?", "%3F");
			}
			if (source.indexOf("#") != -1) {
				source = source.replaceAll("#", "%23");
			}
			if (source.indexOf("&") != -1) {
				source = source.replaceAll("&", "%26");
			}
			if (source.indexOf("=") != -1) {
				source = source.replaceAll("=", "%3D");
			}
			if (source.indexOf("*") != -1) {
				// Uses lowercase hex, unlike the other escapes.
				source = source.replaceAll("\\*", "%2a");
			}
		}
		return source;
	}
	
	/**
	 * getLocationNum:<br>
	 * 将字符串转换为解为数字<br>
	 * @param value 字符串
	 * @return int 经度数, 失败返回-1
	 */
	public static int getLocationNum(String value) {
		try {
			StringBuffer info = new StringBuffer();
			for (int i = 0; i < value.length(); i++) {
				// A character with no entry appends "null", which parseInt rejects, so any input
				// other than mapped letters and '-' returns -1, as does null; aaaabmfa gives 1530.
				// Note "-b" also decodes to -1.
				info.append(value.charAt(i) == '-' ? "-" :
						locationKey.get(String.valueOf(value.charAt(i))));
			}
			return Integer.parseInt(info.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * getEncryptNum:<br>
	 * 将数字加密成字符<br>
	 * @param num 数字
	 * @return String 字符串
	 */
	public static String getEncryptNum(int num) {
		StringBuffer info = new StringBuffer();
		if (num < 0) {
			info.append("-");
		}
		// Widening to long before abs keeps Integer.MIN_VALUE positive.
		String value = String.valueOf(Math.abs((long) num));
		// Shorter values are left-padded to 8 with "a", the code for 0; longer ones are not cut.
		// -1530 gives -aaaabmfa.
		if (value.length() < 8) {
			int dif = 8 - value.length();
			for (int j = 0; j < dif; j++) {
				info.append("a");
			}
		}
		for (int i = 0; i < value.length(); i++) {
			info.append(
					decryptionKey.get(String.valueOf(value.charAt(i))));
		}
		return info.toString();
	}
	
	/**
	 * xorCipher:<br>
	 * 异或加密<br>
	 * @param str 字符串
	 * @return String 异或后的字符串
	 */
	public static String xorCipher(String str) {
		char[] chars = str.toCharArray();
		// This starting value is overwritten on the first pass.
		int oxrKey = 0x1d;
        for (int i = 0, il = chars.length; i < il; i++) {
            // Keys cycle every 5 positions, so applying the method twice returns the input.
            switch (i % 5) {
                case 0:
                    oxrKey = 0xB;
                    break;
                case 1:
                    oxrKey = 0x60;
                    break;
                case 2:
                    oxrKey = 0x8;
                    break;
                case 3:
                    oxrKey = 0x6A;
                    break;
                default:
                	 oxrKey = 0x1d;
            }
            chars[i] ^= oxrKey;
        }
        str = new String(chars);
        return str;
	}
	
	/**
	 * stringToJson:<br>
	 * 将数据封装成Json<br>
	 * @return String Json格式
	 */
	public static String stringToJson(String type,String system,String mobel,String version,String uid,
			String mobleName,String softwareVersion,String dataVersion,String feedbackType,
			String Result,String cityCode,String address,String tel,String Comment,String location,
			String img,String requestType) {
		// Nests type with phone_info, software_info and feedback_info objects; Result is stored as
		// name, cityCode as city and tel as contact.
		JSONObject object = new JSONObject();
		JSONObject phone_info = new JSONObject();
		JSONObject softWare_info = new JSONObject();
		JSONObject feedBack_info = new JSONObject();
		try {
			feedBack_info.put("type", getNoNull(feedbackType));
			feedBack_info.put("name", getNoNull(Result));
			feedBack_info.put("city", getNoNull(cityCode));
			feedBack_info.put("address", getNoNull(address));
			feedBack_info.put("contact", getNoNull(tel));
			feedBack_info.put("content", getNoNull(Comment));
			feedBack_info.put("location", getNoNull(location));
			feedBack_info.put("image", getNoNull(img));
			feedBack_info.put("requestType", getNoNull(requestType));
			
			softWare_info.put("software", getNoNull(softwareVersion));
			softWare_info.put("data", getNoNull(dataVersion));
			
			phone_info.put("os", getNoNull(system));
			phone_info.put("model", getNoNull(mobel));
			phone_info.put("version", getNoNull(version));
			phone_info.put("uid", getNoNull(uid));
			phone_info.put("name", getNoNull(mobleName));

			object.put("type", getNoNull(type));
			object.put("phone_info", phone_info);
			object.put("software_info", softWare_info);
			object.put("feedback_info", feedBack_info);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * getNoNull:<br>
	 * 判断是否为空<br>
	 * @param str 需要判断的字符串
	 * @return String 为空返回“”
	 */
	public static String getNoNull(String str) {
		// Also maps the literal text "null" to "".
		return (str == null) || str.equals("null")? "":str; 
	}
	
	/**
	 * getStringTOList:<br>
	 * 将一字符串按“;”拆分成集合.<br>
	 * @param str  字符串
	 * @return List 字符串集合
	 */
	public static List<String> getStringTOList(String str) {
		List<String> list = new ArrayList<String>(); 
		String[] strArray = null; 
		// split drops trailing empty parts: "a;;b;" gives [a, , b]; "" gives one empty element;
		// null throws.
		strArray = str.split(";");
		int size = strArray.length;
		for (int i = 0; i < size; i++) {
			list.add(strArray[i].toString());
		}
		return list;
	}
}
