package com.ellaza.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ScrollView;

import com.ellaza.android.train.R;

import java.util.ArrayList;

/**
 * ScrollView that tells its listener when the view named by topFloatViewId reaches or leaves its
 * top edge, and that stretches open or shut the children registered with addStretchId.
 */
public class MScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		/**
		 * @param onTop
		 *            true once the top-float view has scrolled up to the top edge
		 */
		void onTopFloatViewChanged(boolean onTop);
	}

	private static final long STRETCH_TIME = 300;

	private int mTopFloatViewId;
	private boolean isOnTop = false;
	private OnScrollChangedListener mListener;
	private ArrayList<Integer> mStretchIds = new ArrayList<Integer>();

	public MScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MScrollView);
		mTopFloatViewId = a.getResourceId(R.styleable.MScrollView_topFloatViewId, View.NO_ID);
		a.recycle();
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mListener = listener;
	}

	public void addStretchId(int viewId) {
		mStretchIds.add(viewId);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View floatView = mTopFloatViewId == View.NO_ID ? null : findViewById(mTopFloatViewId);
		if (floatView == null || mListener == null) {
			return;
		}
		Rect rect = new Rect();
		floatView.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(floatView, rect);
		// The rect is in scrolled content coordinates.
		boolean onTop = rect.top <= t;
		if (onTop != isOnTop) {
			isOnTop = onTop;
			mListener.onTopFloatViewChanged(onTop);
		}
	}

	/**
	 * Stretches a registered child open to its full height (expand) or shut to nothing, over
	 * STRETCH_TIME.
	 */
	public void startAnimation(final View target, final boolean expand) {
		if (!mStretchIds.contains(target.getId())) {
			return;
		}
		final ViewGroup.LayoutParams p = target.getLayoutParams();
		View parent = (View) target.getParent();
		int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		final int from = expand ? 0 : target.getHeight();
		final int to = expand ? target.getMeasuredHeight() : 0;
		p.height = from;
		target.setVisibility(View.VISIBLE);

		Animation stretch = new Animation() {
			@Override
			protected void applyTransformation(float t, Transformation tf) {
				if (t < 1) {
					p.height = (int) (from + (to - from) * t);
				} else {
					p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					target.setVisibility(expand ? View.VISIBLE : View.GONE);
				}
				target.requestLayout();
			}
		};
		stretch.setDuration(STRETCH_TIME);
		target.startAnimation(stretch);
	}
}
