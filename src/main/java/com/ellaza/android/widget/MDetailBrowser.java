package com.ellaza.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of detail pages, paged like MDragLayer; it reports page changes to an
 * OnDetailChangedListener.
 */
public class MDetailBrowser extends MDragLayer {

	public MDetailBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDetailChangedListener(final OnDetailChangedListener listener) {
		setOnSelectedChangedListener(new OnSelectedChangedListener() {
			@Override
			public void onSelectChanged(int newPosition) {
				listener.onDetailChanged(MDetailBrowser.this, newPosition);
			}
		});
	}
}
