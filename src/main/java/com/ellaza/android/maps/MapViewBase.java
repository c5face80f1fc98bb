package com.ellaza.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the map view, and the listener a MapActivity gives the map through onLoadListener().
 */
public abstract class MapViewBase extends View {
	public interface OnLoadListener {
		void onCanCoverCenter(boolean canCoverCenter);

		/**
		 * The map engine has made (success) or failed to make the map.
		 */
		void onInitialized(boolean success);

		/**
		 * An engine annotation was clicked; recordID is the area clicked.
		 */
		void onAnnotationClicked(String typeID, int mapX, int mapY, int recordID);
	}

	public MapViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
