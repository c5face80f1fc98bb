package com.ellaza.android.map.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A marker or tip view that an MMapTipView can press: a press released with an up clicks the
 * clickable child under it (a button in the tip), else its tip click listener.
 */
public class MTipLinearLayout extends LinearLayout implements TipPressable {
	private OnClickListener tipClickListener;
	private View pressedChild;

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
		pressedChild = clickableChildAt(this, x, y);
		setPressed(true);
		return looksPressed() ? 0 : 1;
	}

	private static View clickableChildAt(ViewGroup group, int x, int y) {
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				if (child.hasOnClickListeners()) {
					return child;
				}
				if (child instanceof ViewGroup) {
					View inner = clickableChildAt((ViewGroup) child, x - child.getLeft(), y - child.getTop());
					if (inner != null) {
						return inner;
					}
				}
			}
		}
		return null;
	}

	@Override
	public int onCanclePressed(int action) {
		if (!isPressed()) {
			return -1;
		}
		setPressed(false);
		final View child = pressedChild;
		pressedChild = null;
		if (action == MotionEvent.ACTION_UP && (child != null || tipClickListener != null)) {
			// Posted, as a View posts its clicks: the map takes the released look first.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (child != null) {
						child.performClick();
					} else {
						tipClickListener.onClick(MTipLinearLayout.this);
					}
				}
			});
		}
		return looksPressed() ? 0 : 1;
	}

	private boolean looksPressed() {
		return getBackground() != null && getBackground().isStateful();
	}
}
