package com.ellaza.android.map.widget;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * An item click listener of an MMapTipView that is also told of clicks on a group of markers.
 */
public interface OnMarkerItemClickListener extends AdapterView.OnItemClickListener {
	void onGroupItemClick(AdapterView<?> parent, View view, ArrayList<Integer> indices, int id);
}
