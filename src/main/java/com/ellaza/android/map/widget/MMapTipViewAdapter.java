package com.ellaza.android.map.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ellaza.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * Gives an MMapTipView its markers: getView makes an item's marker view, getTipView its tip.
 */
public abstract class MMapTipViewAdapter extends BaseAdapter {
	protected MMapTipView tipView;

	public abstract GeoPoint getPlotPoint(int position);

	/**
	 * Whether the item's marker is to be drawn again (MMapTipView.refreshItem).
	 */
	public abstract boolean isRefresh(int position);

	/**
	 * A marker or tip view that the MMapTipView no longer shows.
	 */
	public abstract void recycle(View view);

	/**
	 * Whether the tip takes the marker's place, rather than floating above it.
	 */
	public abstract boolean isTipReplace(int position);

	public abstract View getTipView(int position, View convertView, ViewGroup parent);

	public void setTipView(MMapTipView tipView) {
		this.tipView = tipView;
	}

	/**
	 * The marker of a group of items; by default the first item's.
	 */
	public View getGroupView(ArrayList<Integer> indices, View convertView, ViewGroup parent) {
		return getView(indices.get(0), convertView, parent);
	}

	/**
	 * The tip of a group of items; by default the first item's.
	 */
	public View getGroupTipView(ArrayList<Integer> indices, View convertView, ViewGroup parent) {
		return getTipView(indices.get(0), convertView, parent);
	}

	/**
	 * Whether the map pans so that the item's tip shows whole.
	 */
	public boolean isTipFitToWindow(int position) {
		return true;
	}

	/**
	 * The outcome of refreshItem: ok is false when the marker was not shown.
	 */
	public void canNotRefresh(int position, boolean ok) {
	}
}
