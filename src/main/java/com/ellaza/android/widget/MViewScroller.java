/*
 * Pages horizontally through its children, which are laid out side by side at the full size of
 * this view. Moves past the touch slop are intercepted, and a GestureDetector turns drags into
 * scrollBy calls. A fling drives a Scroller, and computeScroll adds that Scroller's position
 * changes to the scroll offset. When a drag ends without a fling, or a fling ends or runs past
 * either end, fixScrollX starts a short scroll that centres the nearest child; mLastFlingX holds
 * the Scroller's last position for both the fling and the snap.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 组件滑动容器. 用于实现浏览照片时, 可以通过左右滑动进行查看照片.
 */
public class MViewScroller extends ViewGroup {

	private static final int TOUCH_STATE_REST = 0;

	private static final int TOUCH_STATE_SCROLLING = 1;

	private int mLastFlingX;

	private boolean isFling = false;

	private GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// 手指按下时, 设置isFling为假.
			isFling = false;
			if (!mScroller.isFinished()) {
				// Touching down stops any fling or snap already in progress.
				mScroller.abortAnimation();
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Finger distance is applied straight to the scroll offset with no bound; the ends are
			// corrected only by the snap when the finger lifts.
			scrollBy((int) distanceX, 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mLastFlingX = 0;
			isFling = true;
			// The Scroller starts from 0 so that only its position changes matter. The velocity is
			// reversed to match the scroll direction and halved, and travel is bounded to 8000
			// pixels either way.
			mScroller.fling(mLastFlingX, 0, (int) (-velocityX) / 2, 0, -8000, 8000, 0, 0);
			postInvalidate();
			return false;
		}
	});

	private Scroller mScroller;

	private int mTouchState = TOUCH_STATE_REST;

	public MViewScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		mScroller = new Scroller(getContext());
	}

	public MViewScroller(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public MViewScroller(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		int left = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int childWidth = getWidth();
				int childHeight = getHeight();
				// Every child gets this view's width and height whatever it measured, and each
				// child starts where the previous one ends.
				child.layout(left, 0, left + childWidth, childHeight);
				left += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	private float mLastMotionX;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();

		// Once a drag has been recognised, every further move is taken from the children without
		// checking again.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST)
			return true;

		final int x = (int) event.getX();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			// A horizontal move beyond the system touch slop from the down position starts a drag;
			// vertical motion is ignored.
			boolean xMoved = xDiff > ViewConfiguration.getTouchSlop();
			if (xMoved && xMoved) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;

		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mTouchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;

		default:
			break;
		}

		// Returning true takes the rest of the gesture away from the child under the finger.
		return mTouchState != TOUCH_STATE_REST;
	}

	/** 事件处理 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector runs before the ACTION_UP check, so a fling on that same event has already
		// set isFling and the snap is skipped.
		mGestureDetector.onTouchEvent(ev);
		// 手指抬起且未轻弹时, 回到最近的图片
		if (ev.getAction() == MotionEvent.ACTION_UP && !isFling) {
			fixScrollX();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// 判断是否滑动到左右尽头
			if (isFling) {
				final int count = getChildCount();
				if (count > 0) {
					int lastItemWidth = getChildAt(count - 1).getMeasuredWidth();
					int firstItemWidth = getChildAt(0).getMeasuredWidth();
					int mAllWidth = count * getWidth();
					// With full-width children, this stops a fling once the scroll passes the
					// start of the last page or drops below 0; for three pages 480 wide, that
					// means beyond 960. The aborted Scroller sends the next computeScroll call to
					// the snap branch.
					if (getScrollX() > mAllWidth - lastItemWidth || getScrollX() < firstItemWidth - getWidth()) {
						if (!mScroller.isFinished()) {
							mScroller.abortAnimation();
						}
						postInvalidate();
						return;
					}
				}
			}
			// 如未滑动到尽头, 则正常滑动! 流畅~
			int dx = mScroller.getCurrX() - mLastFlingX;
			mLastFlingX = mScroller.getCurrX();
			scrollTo(getScrollX() + dx, 0);
			postInvalidate();
		} else {
			// 处理Fling结束之后, 没有回到指定图片的场景
			if (isFling && mScroller.isFinished()) {
				isFling = false;
				fixScrollX();
			}
		}
	}

	private void fixScrollX() {
		final int count = getChildCount();
		if (count == 0)
			return;

		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// 判断是否移到前面
		View child = getChildAt(0);
		// Distance of the first child's centre from the view's centre; a value below 0 means the
		// view is scrolled before the first page. At scroll -100 with a 480-wide page and view,
		// this gives -100, and a snap of +100 returns the view to 0.
		int scrollX = getScrollX() + getWidth() / 2 - child.getMeasuredWidth() / 2;
		if (scrollX < 0) {
			// 移到前面
			mLastFlingX = 0;
			mScroller.startScroll(mLastFlingX, 0, -scrollX, 0);
			postInvalidate();
		} else {
			// 判断是否移到后面
			int mAllWidth = count * child.getMeasuredWidth();
			child = getChildAt(count - 1);
			scrollX = getScrollX() + getWidth() / 2 + child.getMeasuredWidth() / 2 - mAllWidth;
			if (scrollX > 0) {
				// 移到后面
				mLastFlingX = 0;
				mScroller.startScroll(mLastFlingX, 0, -scrollX, 0);
				postInvalidate();
			} else {

				// 微调
				scrollX = Integer.MAX_VALUE;
				int mMinH = 0;
				int mTmpW = 0;
				for (int i = 0; i < count; i++) {
					child = getChildAt(i);
					mTmpW += child.getMeasuredWidth();
					// mTmpW is the right edge of child i, so k is how far to scroll to centre that
					// child, and the smallest absolute k wins. At scroll 700 with 480-wide pages,
					// k is -700, -220 and 260, so the view snaps by -220 and ends at 480.
					int k = mTmpW - getWidth() / 2 - child.getMeasuredWidth() / 2 - getScrollX();
					if (Math.abs(k) < scrollX) {
						scrollX = Math.abs(k);
						mMinH = k;
					}
				}
				mLastFlingX = 0;
				mScroller.startScroll(mLastFlingX, 0, mMinH, 0);
				postInvalidate();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
