/*
 * Holds a world coordinate as integer latitude and longitude. The int constructors and setters
 * normalize input, wrapping longitude into [0, 36000000) and clamping latitude to [-9000000,
 * 9000000]. The double constructors instead scale degrees by 100000, pass them through PointUtil
 * and CoordinateConverter, and keep the converted values only when both are positive, without
 * normalizing. equals and hashCode both use the two stored fields.
 */
package com.ellaza.map;

import android.app.PendingIntent;

import com.ellaza.android.maps.util.PointUtil;

public class MapPoint {
	/**
	 * 世界坐标的纬度，以经纬度的十万分之一为单位
	 * 
	 */
	private int latitude;
	/**
	 * 世界坐标的经度，以经纬度的十万分之一为单位
	 * 
	 */
	private int longitude;
	public MapPoint(int lat, int lng) {
		latitude = standardizeLatitude(lat);
		longitude = standardizeLongitude(lng);
	}
	public MapPoint(MapPoint pt) {
		latitude = standardizeLatitude(pt.latitude);
		longitude = standardizeLongitude(pt.longitude);		
	}
	public MapPoint(double lat, double lng) {
		// The cast truncates toward zero, so 39.123456 becomes 3912345.
		int doubleLat = (int)(lat * 100000.0);
		int doubleLng = (int)(lng * 100000.0);
		double[] resLngLat = PointUtil.convertInputPoint(doubleLng,doubleLat);
		resLngLat=CoordinateConverter.convert(resLngLat[0], resLngLat[1]);
		int finalLng = (int)(resLngLat[0] * 100000.0);
		int finalLat = (int)(resLngLat[1] * 100000.0);
		// If either converted component is zero or negative, the scaled input values are stored
		// instead.
		if (finalLng > 0 && finalLat > 0) {
			longitude = finalLng;
			latitude = finalLat;
		} else {

			longitude = doubleLng;
			latitude = doubleLat;
		}
	}
			
	/**
	 * Fields are set only for a non-null intent whose target package starts with "com.ellaza".
	 * Otherwise both stay 0.
	 */
	public MapPoint(double lat,double lng,PendingIntent intent){

		if(intent!=null){
			if(intent.getTargetPackage().startsWith("com.ellaza")){
				double[] point_gb = CoordinateConverter.convert(lat, lng);
				int finalLng = (int)(point_gb[0]* 100000.0 );
				int finalLat = (int)(point_gb[1] * 100000.0 );
				if (finalLng > 0 && finalLat > 0) {
					longitude = finalLng;
					latitude = finalLat;
				} else {
					longitude = (int)(lng * 100000.0);
					latitude = (int)(lat * 100000.0);

				}
			}
		}
	}
	public double[] getDoublePoint() {
		return PointUtil.toDoublePoint(longitude,latitude);
	}
			
	public int getLatitude() {
		return latitude;
	}
	public void setLatitude(int lat) {
		this.latitude = standardizeLatitude(lat);
	}
	public int getLongitude() {
		return longitude;
	}
	public void setLongitude(int lng) {
		this.longitude = standardizeLongitude(lng);
	}
	/**
	 * Takes longitude first, unlike the int constructor, which takes latitude first.
	 */
	public void set(int lng, int lat){
		setLongitude(lng);
		setLatitude(lat);
	}
	/**
	 * Prints longitude before latitude, so lng 11639742 and lat 3990923 give "11639742,3990923".
	 */
	public String toString(){
		StringBuilder builder=new StringBuilder();
		builder.append(this.longitude);
		builder.append(",");
		builder.append(this.latitude);
		return builder.toString();
	}
	@Override
	public boolean equals(Object object){
		boolean ret=false;
		if(object==null){
			ret=false;
		}else if(object instanceof MapPoint){
			MapPoint other=(MapPoint) object;
			if(this.longitude==other.longitude&&this.latitude==other.latitude){
				ret=true;
			}else{
				ret =false;
			}
		}
		
		return ret; 
	}
	@Override
	public int hashCode(){
		return 31*this.longitude+this.latitude;
	}
	public static int standardizeLongitude(int lng) {
		// Adding 36000000 before the second modulo turns negative remainders positive: -100 gives
		// -100, then 35999900; 36000005 gives 5.
		return ((lng % 36000000) + 36000000) % 36000000;
	}
	private static int standardizeLatitude(int lat) {
		// Clamps rather than wraps, so 9500000 becomes 9000000.
		return Math.min(9000000, Math.max(-9000000, lat));
	}
}
