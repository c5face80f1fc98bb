/*
 * Routes one string through EncodeLatLon, either encoding a coordinate pair or decoding a code,
 * depending on whether it is exactly two unsigned decimals.
 */
package com.ellaza.wireless.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 代码编码
 */
public class Encoder {

	/**
	 * 经纬度与代码互相转换。
	 *
	 * @param code
	 *            "经度,纬度" 形式的坐标，或需要解码的代码
	 * @return 坐标编码后的代码，或代码解码后的 "纬度,经度"；输入无效时返回错误提示
	 */
	public static String encode(String code) {
		String finalStr = "";
		Pattern pattern = Pattern.compile("[0-9]+\\.[0-9]+,[0-9]+\\.[0-9]+");
		Matcher matcher = pattern.matcher(code);
		new EncodeLatLon();
		// Input must hold a comma after its first character; empty input or input with no such
		// comma returns the error text.
		if (!code.equals("") && code.indexOf(",") > 0) {
			String[] retListStr = code.split(",");
			// Only a full match such as "116.4,39.9" is encoded; any other comma-bearing input,
			// negative values included, is decoded.
			if (matcher.matches()) {
				// 将经纬度加密
				Double x = new Double(retListStr[0]);
				Double y = new Double(retListStr[1]);
				String[] resultStr = EncodeLatLon.encode(x.doubleValue(), y.doubleValue());

				finalStr = resultStr[0] + "," + resultStr[1];

			} else {
				// 将代码解密为经纬度，输出顺序为纬度在前
				double[] resultStr = EncodeLatLon.decodeLonLat(code);
				finalStr = resultStr[1] + "," + resultStr[0];
			}
		} else {
			finalStr = "输入参数错误";
		}
		return finalStr;
	}
}
