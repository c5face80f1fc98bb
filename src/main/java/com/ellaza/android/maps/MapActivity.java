package com.ellaza.android.maps;

import android.app.Activity;

/**
 * An activity that shows a MapView. The map reports to the listener that onLoadListener() gives.
 */
public class MapActivity extends Activity {
	/**
	 * The listener for the map's load events, or null for none.
	 */
	public MapViewBase.OnLoadListener onLoadListener() {
		return null;
	}

	void onMapInitialized(boolean success) {
		MapViewBase.OnLoadListener listener = onLoadListener();
		if (listener != null) {
			listener.onInitialized(success);
		}
	}
}
