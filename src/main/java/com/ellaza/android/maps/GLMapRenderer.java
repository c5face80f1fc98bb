package com.ellaza.android.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.ellaza.map.GLMap;
import com.ellaza.map.MapRenderLoop;

/**
 * Makes the engine's map for a MapView and has the view redrawn when the map has changed. The
 * first one starts the engine's MapRenderLoop, which calls refreshAtNeed() on every tick.
 */
public class GLMapRenderer {
	/**
	 * Handle of the engine's map; 0 while there is none.
	 */
	public static long glmap = 0;
	private final View view;
	private volatile boolean refresh = false;

	GLMapRenderer(View view) {
		this.view = view;
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		MapRenderLoop.getInstance(dm.density, this);
		glmap = GLMap.createMap(dm.widthPixels, dm.heightPixels, dm.densityDpi, null);
	}

	void resize(int width, int height) {
		GLMap.resize(glmap, width, height);
		requestRefresh();
	}

	void requestRefresh() {
		refresh = true;
	}

	public void refreshAtNeed() {
		if (refresh) {
			refresh = false;
			view.postInvalidate();
		}
	}
}
