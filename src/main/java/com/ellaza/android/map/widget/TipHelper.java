package com.ellaza.android.map.widget;

import android.graphics.Point;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Groups the markers of an MMapTipView that lie within groupDistance pixels of each other on the
 * map as it is shown now. The committed groups are the ones shown; pending ones are worked out
 * for a new zoom, then committed.
 */
class TipHelper {
	/**
	 * A group of items, keyed by its first item's index.
	 */
	static class TipCluster {
		private final String key;
		private final ArrayList<Integer> indices = new ArrayList<Integer>();
		private long latSum;
		private long lngSum;

		TipCluster(String key) {
			this.key = key;
		}

		void add(GeoPoint point, int index) {
			indices.add(index);
			latSum += point.getLatitudeE6();
			lngSum += point.getLongitudeE6();
		}

		ArrayList<Integer> getIndices() {
			return indices;
		}

		/**
		 * The mean of the items' points.
		 */
		GeoPoint getCenter() {
			return new GeoPoint((int) (latSum / indices.size()), (int) (lngSum / indices.size()));
		}

		String getKey() {
			return key;
		}
	}

	private final MapView mapView;
	private final int groupDistance;
	private Hashtable<String, TipCluster> committed = new Hashtable<String, TipCluster>();
	private Hashtable<String, TipCluster> pending = new Hashtable<String, TipCluster>();

	TipHelper(MapView mapView, int groupDistance) {
		this.mapView = mapView;
		this.groupDistance = groupDistance;
	}

	/**
	 * Puts the item in a committed group and returns that group's key.
	 */
	String clusterKey(GeoPoint point, int index) {
		return add(committed, point, index);
	}

	String pendingClusterKey(GeoPoint point, int index) {
		return add(pending, point, index);
	}

	private String add(Hashtable<String, TipCluster> clusters, GeoPoint point, int index) {
		Point pt = mapView.getProjection().toPixels(point, null);
		for (TipCluster cluster : clusters.values()) {
			Point center = mapView.getProjection().toPixels(cluster.getCenter(), null);
			if (Math.hypot(center.x - pt.x, center.y - pt.y) <= groupDistance) {
				cluster.add(point, index);
				return cluster.getKey();
			}
		}
		TipCluster cluster = new TipCluster(String.valueOf(index));
		cluster.add(point, index);
		clusters.put(cluster.getKey(), cluster);
		return cluster.getKey();
	}

	void clearPending() {
		pending = new Hashtable<String, TipCluster>();
	}

	void commitPending() {
		committed = pending;
		pending = new Hashtable<String, TipCluster>();
	}

	void clearCommitted() {
		committed = new Hashtable<String, TipCluster>();
	}

	Hashtable<String, TipCluster> getClusters() {
		return committed;
	}

	TipCluster getClusterByKey(String key) {
		return committed.get(key);
	}

	/**
	 * The committed group that holds the item at index, or null.
	 */
	TipCluster getClusterAt(int index) {
		for (TipCluster cluster : committed.values()) {
			if (cluster.getIndices().contains(index)) {
				return cluster;
			}
		}
		return null;
	}

	GeoPoint getClusterPoint(String key) {
		TipCluster cluster = committed.get(key);
		return cluster == null ? null : cluster.getCenter();
	}

	String getKeyForIndex(int index) {
		TipCluster cluster = getClusterAt(index);
		return cluster == null ? null : cluster.getKey();
	}

	/**
	 * Whether the item is grouped with others, in the pending groups or the shown ones (so that a
	 * group coming apart also counts).
	 */
	boolean hasGroup(int index) {
		return inGroup(pending, index) || inGroup(committed, index);
	}

	private static boolean inGroup(Hashtable<String, TipCluster> clusters, int index) {
		for (TipCluster cluster : clusters.values()) {
			if (cluster.getIndices().size() > 1 && cluster.getIndices().contains(index)) {
				return true;
			}
		}
		return false;
	}
}
