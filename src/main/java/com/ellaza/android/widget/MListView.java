package com.ellaza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView over an MListViewAdapter. Rows it moves off screen, and the rows removeAllViews
 * clears, go back to the adapter's recycle. The first rows fade in unless turned off.
 */
public class MListView extends ListView {

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAllowFirstAnimate(true);
		setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				recycleRow(view);
			}
		});
	}

	/**
	 * 是否在首次显示时播放行的动画
	 */
	public void setAllowFirstAnimate(boolean allow) {
		setLayoutAnimation(allow ? new LayoutAnimationController(AnimationUtils.loadAnimation(
				getContext(), android.R.anim.fade_in)) : null);
	}

	@Override
	public MListViewAdapter getAdapter() {
		return (MListViewAdapter) super.getAdapter();
	}

	/**
	 * Clears the list: each shown row is recycled and the adapter is let go.
	 */
	@Override
	public void removeAllViews() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			recycleRow(getChildAt(i));
		}
		setAdapter(null);
	}

	private void recycleRow(View row) {
		MListViewAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.recycle(row);
		}
	}
}
