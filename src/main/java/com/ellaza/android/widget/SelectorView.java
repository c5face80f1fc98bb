/*
 * A vertical picker that stacks child views from an adapter in one column and moves its own scroll
 * offset so that one item sits on the middle row. Touches go to a gesture detector: drags scroll
 * the content directly, and flings start the Scroller. computeScroll then applies each Scroller
 * step as a difference from mLastFlingY. When a drag ends or a fling runs out, fixScrollY picks
 * the item nearest the center, starts a 300 ms snap and reports the change to the listener;
 * setSelection does the same for a given index. Both rely on measured heights and on mAllHeight,
 * which onLayout fills, so centering only works after layout.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

public class SelectorView extends ViewGroup {
	/**
	 * visibleItems splits the view height into rows; a 500 px tall picker gives 100 px rows and
	 * 100 px shadow bands.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	private int visibleItems = DEF_VISIBLE_ITEMS;

	private static final int[] SHADOWS_COLORS = new int[] { 0xFF2A2C3B, 0x00858492};
	private GradientDrawable topShadow, bottomShadow, centerDrawable;
	private Scroller mScroller;
	private int mMinItemHeight;
	private int mAllHeight;
	private OnSelectorChangedListener mListener;
	/**
	 * Index of the item held in the center; listener calls pass it as the old position before it
	 * is replaced.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Set by a fling until its Scroller finishes, so that ACTION_UP does not snap while the fling
	 * is still running.
	 */
	private boolean isFling = false;
	/**
	 * Scroller positions start at 0, so this keeps the last position applied and computeScroll
	 * scrolls only by the difference.
	 */
	private int mLastFlingY;

	public SelectorView(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public SelectorView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	public SelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// ViewGroup skips its own draw pass by default; clearing the flag makes onDraw run.
		setWillNotDraw(false);

		centerDrawable = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] { 0x705B6FD4, 0x70677DD3, 0x707B95EA });
		centerDrawable.setShape(GradientDrawable.RECTANGLE);
		centerDrawable.setStroke(2, 0x70315185);
		
		topShadow = new GradientDrawable(Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		bottomShadow = new GradientDrawable(Orientation.BOTTOM_TOP, SHADOWS_COLORS);

		GradientDrawable bg1 = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] { 0xFF333333, 0xFFDDDDDD, 0xFF333333 });
		bg1.setShape(GradientDrawable.RECTANGLE);
		bg1.setStroke(2, 0xFF333333);

		GradientDrawable bg2 = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] { 0xFFAAAAAA, 0xFFFFFFFF, 0xAAAAAAAA });
		bg2.setShape(GradientDrawable.RECTANGLE);

		Drawable[] array = new Drawable[2];
		array[0] = bg1;
		array[1] = bg2;
		LayerDrawable bg = new LayerDrawable(array);
		// The second layer is inset 6 px left and right and 2 px top and bottom, so the first
		// layer's gradient shows as a frame around it.
		bg.setLayerInset(1, 6, 2, 6, 2);
		setBackgroundDrawable(bg);

		mScroller = new Scroller(getContext());
	}

	public void setOnSelectorChangedListener(OnSelectorChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are stacked downward from the padding corner at their measured size, and GONE
		// ones are skipped; mAllHeight becomes the sum of the visible heights, which is the
		// content height used by the fling bounds and by snapping.
		int left, top;

		left = getPaddingLeft();

		top = getPaddingTop();
		mAllHeight = 0;
		for (int i = 0, len = getChildCount(); i < len; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childHeight = child.getMeasuredHeight();

				// Reassigned for each child, so the value kept comes from the last visible child,
				// capped at one row height.
				mMinItemHeight = Math.min(childHeight, getItemHeight());

				mAllHeight += childHeight;

				child.layout(left, top, left + child.getMeasuredWidth(), top + childHeight);
				top += childHeight;
			}
		}

		// Re-centers the current item after every layout, including the first layout after
		// setAdapter.
		setSelection(mCurrentIndex);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children are measured with the group's own specs, so an item may be as tall as the
		// picker.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		canvas.save();

		// The canvas is already offset by the scroll; translating back pins the highlight and
		// shadows to the visible frame while the items move beneath them.
		canvas.translate(getScrollX(), getScrollY());

		drawCenterRect(canvas);

		drawShadows(canvas);

		canvas.restore();
	}

	private int getItemHeight() {
		return getHeight() / visibleItems;
	}

	private void drawCenterRect(Canvas canvas) {
		// The band is centered on the middle line with height mMinItemHeight: with height 500 and
		// mMinItemHeight 80 its bounds are 210 to 290, and the translucent fill covers only 250 to
		// 290.
		int center = getHeight() / 2;
		int offset = mMinItemHeight / 2;
		Paint paint = new Paint();
		paint.setColor(0x300F3E8B);
		canvas.drawRect(new Rect(0, center, getWidth(), center + offset), paint);

		centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
		centerDrawable.draw(canvas);
	}

	private void drawShadows(Canvas canvas) {
		// Each shadow is one row tall, at the top and at the bottom.
		topShadow.setBounds(0, 0, getWidth(), getHeight() / visibleItems);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - getHeight() / visibleItems, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		// A released drag snaps at once; after a fling, snapping waits until computeScroll sees
		// the Scroller finish.
		if (ev.getAction() == MotionEvent.ACTION_UP && !isFling) {
			fixScrollY();
		}
		// Consuming every event keeps the gesture stream coming to this view.
		return true;
	}

	private GestureDetector mGestureDetector = new GestureDetector(getContext(), new SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			isFling = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous Y minus the current Y, so moving the finger up gives a
			// positive value and scrolls the content up with it.
			scrollBy(0, (int) distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mLastFlingY = 0;
			isFling = true;
			// The fling starts at 0 with half the negated velocity, and its Y is clamped to ±8000
			// px; a finger velocity of -3000 px/s starts a scroll of +1500 px/s.
			mScroller.fling(0, mLastFlingY, 0, (int) -velocityY / 2, 0, 0, -8000, 8000);
			postInvalidate();
			return false;
		}
	});

	@Override
	public void computeScroll() {
		// Called while drawing; the same delta stepping drives both flings and the 300 ms snaps,
		// which also start at 0.
		if (mScroller.computeScrollOffset()) {
			if (isFling) {
				int count = getChildCount();
				if (count > 0) {
					int lastItemHeight = getChildAt(count - 1).getMeasuredHeight();
					int firstItemHeight = getChildAt(0).getMeasuredHeight();
					// stop the fling once the content has moved past its first or last item
					if (getScrollY() > mAllHeight - lastItemHeight || getScrollY() < firstItemHeight - getHeight()) {
						if (!mScroller.isFinished()) {
							mScroller.abortAnimation();
						}
						postInvalidate();
						return;
					}
				}
			}
			int y = mScroller.getCurrY() - mLastFlingY;
			mLastFlingY = mScroller.getCurrY();
			scrollTo(0, getScrollY() + y);
			postInvalidate();
		} else {
			// The fling has ended, either naturally or by the bounds check, so clear the flag and
			// snap to the nearest item.
			if (isFling && mScroller.isFinished()) {
				isFling = false;
				fixScrollY();
			}
		}
	}

	/**
	 * Positions at or above the child count are ignored. While the height is still 0 only the
	 * index is stored, and onLayout calls this again later.
	 */
	public void setSelection(int position) {
		int count = getChildCount();
		if (position < count) {
			if (mListener != null && mCurrentIndex != position) {
				mListener.onSelectChanged(this, position, mCurrentIndex);
			}
			mCurrentIndex = position;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (getHeight() == 0) {
				return;
			}
			int tmp = 0;
			for (int i = 0; i < position; i++) {
				View child = getChildAt(i);
				tmp += child.getMeasuredHeight();
			}
			// With 100 px items, position 3, height 500 and scroll 0: 300 - 250 + 50 - 0 = 100,
			// which moves item 3's center from 350 to the middle line at 250.
			int dy = tmp - getHeight() / 2 + getChildAt(position).getMeasuredHeight() / 2 - getScrollY();
			mLastFlingY = 0;
			mScroller.startScroll(0, mLastFlingY, 0, dy, 300);
			postInvalidate();
		}
	}
	
	public int getSelectedItemPosition() {
		return mCurrentIndex;
	}

	// Snaps the scroll position so that an item sits in the center row.
	private void fixScrollY() {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int index = 0, tmp = 0, dy = 0, compareY = Integer.MAX_VALUE, segY = 0;
		View child = getChildAt(0);
		// dy below zero means the first item's center is below the middle; with scroll -300,
		// height 500 and a 100 px item, dy is -100, and scrolling by 100 centers it.
		dy = getScrollY() + getHeight() / 2 - child.getMeasuredHeight() / 2;
		if (dy < 0) {
			mLastFlingY = 0;
			mScroller.startScroll(0, mLastFlingY, 0, -dy, 300);
			if (mListener != null && mCurrentIndex != 0) {
				mListener.onSelectChanged(this, 0, mCurrentIndex);
			}
			mCurrentIndex = 0;
			postInvalidate();
			return;
		}
		child = getChildAt(count - 1);
		// A positive value here means the last item's center has passed above the middle line;
		// scrolling by -dy centers it and selects the last index.
		dy = getScrollY() + getHeight() / 2 + child.getMeasuredHeight() / 2 - mAllHeight;
		if (dy > 0) {
			mLastFlingY = 0;
			mScroller.startScroll(0, mLastFlingY, 0, -dy, 300);
			if (mListener != null && mCurrentIndex != count - 1) {
				mListener.onSelectChanged(this, count - 1, mCurrentIndex);
			}
			mCurrentIndex = count - 1;
			postInvalidate();
			return;
		}
		// Otherwise segY is each item's center minus the middle line minus the scroll. With scroll
		// 130 and 100 px items, item 3 gives -30 and item 4 gives 70, so item 3 wins. The strict
		// comparison keeps the earlier item on a tie.
		for (int i = 0; i < count; i++) {
			child = getChildAt(i);
			tmp += child.getMeasuredHeight();
			segY = tmp - getHeight() / 2 - child.getMeasuredHeight() / 2 - getScrollY();
			if (Math.abs(segY) < compareY) {
				index = i;
				compareY = Math.abs(segY);
				dy = segY;
			}
		}
		mLastFlingY = 0;
		mScroller.startScroll(0, mLastFlingY, 0, dy, 300);
		if (mListener != null && mCurrentIndex != index) {
			mListener.onSelectChanged(this, index, mCurrentIndex);
		}
		mCurrentIndex = index;
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setAdapter(ListAdapter adapter) {
		// Selects the first item.
		setAdapter(adapter, 0);
	}

	/**
	 * Old children are removed, then each position's view is built with no recycled view and
	 * added. The index is stored without a listener call, and the centering happens in the later
	 * onLayout through setSelection.
	 */
	public void setAdapter(ListAdapter adapter, int position) {
		mCurrentIndex = position;

		int count = getChildCount();
		if (count != 0) {
			removeAllViews();
		}
		if (adapter != null) {
			count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = adapter.getView(i, null, this);
				addView(child);
			}
			requestLayout();
		}
	}
}
