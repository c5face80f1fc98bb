/*
 * Holds one route result: the full polyline, its breakdown into segments, and the zoom level that
 * fits the whole route. Each segment carries its own path, an action code, the point where it
 * starts and a caption. Points keep longitude in x and latitude in y, both scaled by 1e5, and
 * nothing is changed after construction.
 */
package com.ellaza.android.search.route;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明<br>
 * 路线结果. 点的x为经度, y为纬度(1e5). 分段的第一段是起点, 最后一段是终点,
 * 只有这两段时表示起终点太近
 *
 */
public class RouteObject {
	private ArrayList<Point> linePath;
	private List<SegInfo> segInfos;
	/**
	 * Holds -1 when no fitting level exists, so test it before using it as a zoom.
	 */
	private int mZoomLevel;

	/**
	 * @param zoomLevel 显示整条路线的地图级别, -1为无
	 */
	public RouteObject(ArrayList<Point> linePath, List<SegInfo> segInfos, int zoomLevel) {
		this.linePath = linePath;
		this.segInfos = segInfos;
		this.mZoomLevel = zoomLevel;
	}

	public ArrayList<Point> getLinePath() {
		return linePath;
	}

	public List<SegInfo> getSegInfos() {
		return segInfos;
	}

	public int getMZoomLevel() {
		return mZoomLevel;
	}

	/**
	 * 类说明<br>
	 * 路线分段
	 */
	public static class SegInfo {
		private ArrayList<Point> path;
		private int action;
		private Point actPoint;
		private String info;

		/**
		 * @param action 1为步行
		 * @param actPoint 本段的起始点
		 * @param info 本段的说明文字
		 */
		public SegInfo(ArrayList<Point> path, int action, Point actPoint, String info) {
			this.path = path;
			this.action = action;
			this.actPoint = actPoint;
			this.info = info;
		}

		public ArrayList<Point> getPath() {
			return path;
		}

		public int getAction() {
			return action;
		}

		public Point getActPoint() {
			return actPoint;
		}

		public String getInfo() {
			return info;
		}
	}
}
