package com.ellaza.android.map.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A marker or tip view that an MMapTipView can press: a press released with an up clicks its tip
 * click listener.
 */
public class MTipLinearLayout extends LinearLayout implements TipPressable {
	private OnClickListener tipClickListener;

	public MTipLinearLayout(Context context) {
		super(context);
	}

	public MTipLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTipClickListener(OnClickListener listener) {
		tipClickListener = listener;
	}

	@Override
	public int onPressedEvent(MotionEvent event, int left, int top) {
		int x = (int) event.getX() - left;
		int y = (int) event.getY() - top;
		if (x < 0 || y < 0 || x >= getMeasuredWidth() || y >= getMeasuredHeight()) {
			return -1;
		}
		setPressed(true);
		return looksPressed() ? 0 : 1;
	}

	@Override
	public int onCanclePressed(int action) {
		if (!isPressed()) {
			return -1;
		}
		setPressed(false);
		if (action == MotionEvent.ACTION_UP && tipClickListener != null) {
			// Posted, as a View posts its clicks: the map takes the released look first.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					tipClickListener.onClick(MTipLinearLayout.this);
				}
			});
		}
		return looksPressed() ? 0 : 1;
	}

	private boolean looksPressed() {
		return getBackground() != null && getBackground().isStateful();
	}
}
