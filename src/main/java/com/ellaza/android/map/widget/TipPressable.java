package com.ellaza.android.map.widget;

import android.view.MotionEvent;

/**
 * A marker or tip view of an MMapTipView that can be pressed on the map. Both methods return 0
 * when the view's look changed (it is drawn again), 1 when it was hit, anything else for a miss.
 */
public interface TipPressable {
	/**
	 * A touch down; the view is drawn on the map with its top left corner at left, top.
	 */
	int onPressedEvent(MotionEvent event, int left, int top);

	/**
	 * The end of a press: MotionEvent.ACTION_UP, or 9 when the press is called off.
	 */
	int onCanclePressed(int action);
}
