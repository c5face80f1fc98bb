package com.ellaza.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List that sits inside a scrolling parent (MScrollView): it is as tall as all its rows and does
 * not scroll itself.
 */
public class MNestedListView extends MListView {

	public MNestedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度按内容展开, as in CustomHorizontalGridView
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
