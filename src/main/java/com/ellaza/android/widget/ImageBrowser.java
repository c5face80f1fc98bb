/*
 * Shows a row of image children that the user pages through horizontally. Touches go to a
 * GestureDetector: drags scroll this view or, when zoom is allowed, pan the current MImageView,
 * and flings start a Scroller whose offsets computeScroll applies frame by frame. When a drag or
 * fling ends, fixScrollX animates to the nearest child and updates mCurrentIndex, and setSelection
 * does the same for a chosen index. Both report index changes to the listener. dispatchDraw paints
 * a dot or bar indicator over the children, and setAdapter rebuilds the children.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

public class ImageBrowser extends ViewGroup {

	/**
	 * 当前页码
	 */
	private int mCurrentIndex = 0;
	/**
	 * 是否滚动控制器处于滚动(快速滚动)
	 */
	private boolean isFling = false;

	/**
	 * 是否允许图片放大
	 */
	private boolean isAllowZoom = true;

	/**
	 * 图片左右边界的分割距离
	 */
	private int mSplitWidth = 0;

	/**
	 * 滚动左右border距离
	 */
	private int mScrollSegWidth = 0;

	/**
	 * 显示框的画笔 包括未被选中的， 当前选中的画笔
	 */
	private Paint mPbPaint, mNmPaint, mCurPaint, mCurLPaint;

	/**
	 * 是否画中间的滑动圆圈
	 */
	private boolean isDrawPressCir = false;

	/**
	 * 是否画直线形式的滑动直线
	 */
	private boolean isDrawPressLine = false;

	/**
	 * 手势控制器
	 */
	private GestureDetector mGestureDetector = new GestureDetector(
			getContext(), new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					// Each new touch clears both motion flags and stops any running animation, so
					// the finger takes over at the current position.
					isMoving = false;
					isFling = false;
					if (!mScroller.isFinished()) {
						mScroller.abortAnimation();
					}
					return false;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {

					// distanceX is positive when the finger moves left, so scrollBy with it moves
					// the content along with the finger.
					if (isAllowZoom) {
						MImageView curChild = (MImageView) getChildAt(mCurrentIndex);
						if (curChild != null
								&& curChild.checkChildScroll(distanceX,
										distanceY)) {
							// When the current child accepts the move and isParentScroll returns
							// true, the child gets only the vertical part and this view keeps
							// scrolling. Otherwise the child pans in both axes and this view stays
							// put.
							if (isParentScroll(distanceX < 0)) {
								curChild.doScroll(0, (int) distanceY);
							} else {
								curChild.doScroll((int) distanceX,
										(int) distanceY);
								return true;
							}
						} else {
							// A child that refuses the move still takes the vertical distance,
							// while the horizontal distance pages this view.
							if (curChild != null)
								curChild.doScroll(0, (int) distanceY);
						}
					}
					isMoving = true;
					scrollBy((int) distanceX, 0);
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent ev) {
					return super.onDoubleTap(ev);
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					if (mListener != null) {
						mListener.onImageClicked(ImageBrowser.this,
								mCurrentIndex);
					}
					return super.onSingleTapUp(e);
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// Velocities are negated to match the sign of scroll distances. If the child
					// accepts, it flings itself; otherwise this view flings.
					if (isAllowZoom) {
						MImageView curChild = (MImageView) getChildAt(mCurrentIndex);
						if (curChild != null
								&& curChild.checkChildScroll(-velocityX,
										-velocityY)) {
							curChild.doFling(velocityX, velocityY);
						} else {
							// Setting isFling here keeps onTouchEvent from snapping on this same
							// ACTION_UP, because the detector handles the fling before that check
							// runs.
							isFling = true;
							mLastFlingX = 0;
							// The Scroller starts at 0 and computeScroll applies only the change
							// since mLastFlingX. Velocity is halved and negated: a fling at -3000
							// px/s scrolls forward at 1500, limited to 8000 either way.
							mScroller.fling(mLastFlingX, 0,
									(int) -velocityX / 2, 0, -8000, 8000, 0,
									0);
							postInvalidate();
						}
					} else {
						isFling = true;
						mLastFlingX = 0;
						mScroller.fling(mLastFlingX, 0, (int) -velocityX / 2,
								0, -8000, 8000, 0, 0);
						postInvalidate();
					}

					return false;
				}

			});

	private int mLastFlingX;

	/**
	 * Indicator and zoom sizes in pixels; the constructor replaces them when the styled attributes
	 * resolve.
	 */
	private int mPressHeight = 20, mSepWidth = 20, mCirWidth = 8, mZoomHeight = 450;
	private OnImageChangedListener mListener;

	/**
	 * 是否正在拖动
	 */
	private boolean isMoving = false;

	/**
	 * 静态加载
	 * 
	 * @param context
	 * @param attrs
	 */
	public ImageBrowser(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	public ImageBrowser(Context context) {
		this(context, null);
	}

	private Scroller mScroller;

	/**
	 * 内部初始化函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ImageBrowser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setWillNotDraw(false);
		mScroller = new Scroller(getContext());

		try {
			// Attribute ids are looked up by name in the app package. Any lookup or read failure
			// is swallowed, and the defaults 20, 20, 8 and 450 stay.
			int pressHeightId = getResId(":attr/pressHeight");
			int sepWidthId = getResId(":attr/sepWidth");
			int cirWidthId = getResId(":attr/cirWidth");
			int zoomHeightId = getResId(":attr/zoomHeight");
			int[] arrIds = new int[] { pressHeightId, sepWidthId, cirWidthId, zoomHeightId };
			// Index n of typedArray matches position n in arrIds, so the getDimension indexes
			// below must follow this order.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, arrIds);
			mPressHeight =  (int) typedArray.getDimension(0, 20);
			mSepWidth = (int) typedArray.getDimension(1, 20);
			mCirWidth = (int) typedArray.getDimension(2, 8);
			mZoomHeight = (int) typedArray.getDimension(3, 450);
			typedArray.recycle();
		} catch (Exception e) {
		}

		String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
		// With no attribute set, zoom is allowed and both indicators are off. The flags are read
		// as raw XML values in the app's own namespace.
		isAllowZoom = attrs == null || attrs.getAttributeBooleanValue(namespace, "isAllowZoom", true);
		isDrawPressCir = attrs != null && attrs.getAttributeBooleanValue(namespace,"isDrawPressCir", false);
		isDrawPressLine = attrs != null && attrs.getAttributeBooleanValue(namespace,"isDrawPressLine", false);
		
		boolean isSplitWidth = attrs != null && attrs.getAttributeBooleanValue(namespace,"isSplitWidth", false);
		
		// Each child is inset 60 pixels on both sides, and each next child starts 90 pixels
		// earlier; see onLayout.
		if(isSplitWidth){
			mSplitWidth = 60;
			mScrollSegWidth = 90;
		}
		
		mPbPaint = new Paint();
		mPbPaint.setColor(0xf8726f6d);
		mPbPaint.setStyle(Paint.Style.FILL);

		mNmPaint = new Paint();
		mNmPaint.setColor(0xffabaaaa);
		mNmPaint.setStyle(Paint.Style.FILL);

		mCurPaint = new Paint();
		mCurPaint.setColor(0xffffffff);
		mCurPaint.setStyle(Paint.Style.FILL);

		mCurLPaint = new Paint();
		mCurLPaint.setColor(0xff00ff00);
		mCurLPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Builds "<package>:attr/<name>" and resolves it; getIdentifier gives 0 when no such attribute
	 * exists.
	 */
	private int getResId(String name) {
		String tmp = new StringBuilder().append(getContext().getPackageName())
				.append(name).toString();
		return getResources().getIdentifier(tmp, null, null);
	}

	public void setOnImageChangedListener(OnImageChangedListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right and centred vertically. With split 60, seg 90 and
		// width 480, child 0 spans 60 to 420, childLeft becomes 390, and child 1 spans 450 to 810.
		// Gone children take no space.
		int childLeft = 0;
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();
				final int childTop = getHeight() / 2
						- child.getMeasuredHeight() / 2;

				child.layout(childLeft + mSplitWidth, childTop, childLeft
						+ childWidth - mSplitWidth, childTop + childHeight);
				childLeft += childWidth - mScrollSegWidth;
			}
		}

		// Re-applying the selection after each layout keeps the current child centred and performs
		// any scroll that setSelection deferred before the view had a height.
		setSelection(mCurrentIndex);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Children get this view's own specs, so with the FILL_PARENT params from setAdapter each
		// child is measured to about this view's size.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The indicator is drawn after the children so it lies on top. Every x adds getScrollX,
		// which keeps it fixed on screen while the content scrolls.
		super.dispatchDraw(canvas);

		int count = getChildCount();

		if (count > 0) {
			if (isDrawPressCir) {
				// 画底部的背景条
				Rect r = new Rect(getScrollX(), getMeasuredHeight() - mPressHeight,
						getMeasuredWidth() + getScrollX(), getMeasuredHeight());
				canvas.drawRect(r, mPbPaint);

				// -----到这里来我们开始画那些圈圈
				// 共有n个圆圈， 因此需要算n-1个分断
				int tmpW = mCirWidth * count + mSepWidth * (count - 1);
				int startX = (getMeasuredWidth() - tmpW) / 2 + mCirWidth / 2
						- (mSepWidth + mCirWidth);
				int startY = getMeasuredHeight() - mPressHeight / 2;

				for (int i = 0; i < count; i++) {
					startX += mSepWidth + mCirWidth;
					if (i == mCurrentIndex) {
						canvas.drawCircle(getScrollX() + startX, startY,
								mCirWidth / 2, mCurPaint);
					} else {
						canvas.drawCircle(getScrollX() + startX, startY,
								mCirWidth / 2, mNmPaint);
					}
				}
			} else if (isDrawPressLine) {
				Rect r = new Rect(getScrollX(), getMeasuredHeight() - mCirWidth,
						getMeasuredWidth() + getScrollX(),
						getMeasuredHeight());
				canvas.drawRect(r, mPbPaint);

				// The bar fills (index + 1) slices: with width 480, 3 children and index 1, segW
				// is 160 and 320 pixels are filled.
				int segW = getMeasuredWidth() / count;
				int tmpW = (mCurrentIndex + 1) * segW;

				Rect r1 = new Rect(getScrollX(), getMeasuredHeight() - mCirWidth,
						getScrollX() + tmpW, getMeasuredHeight());
				canvas.drawRect(r1, mCurLPaint);
			}

		}

	}

	/**
	 * 是否处于滚动中
	 */
	public boolean isMoving() {
		return isMoving || isFling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector runs first so that onFling can set isFling before the ACTION_UP check.
		mGestureDetector.onTouchEvent(ev);

		// 继续处理UP事件
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			isMoving = false;
			if (!isFling) {
				// A plain drag release snaps at once. A fling snaps later, when computeScroll sees
				// the Scroller finish.
				fixScrollX();
			}
		}

		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// 处理快速滚动时的越界
			if (isFling) {
				// Passing the first or last child stops a fling; with children as wide as the
				// view, the allowed range is 0 to (count - 1) widths. postInvalidate brings
				// another call, which finds the Scroller finished and runs fixScrollX.
				final int count = getChildCount();

				if (count > 0) {
					int lastItemWidth = getChildAt(count - 1).getMeasuredWidth();
					int firstItemWidth = getChildAt(0).getMeasuredWidth();
					int mAllWidth = count * getWidth();

					if (getScrollX() > (mAllWidth - lastItemWidth)
							|| getScrollX() < firstItemWidth - getWidth()) {

						if (!mScroller.isFinished()) {
							mScroller.abortAnimation();
						}
						postInvalidate();
						return;
					}
				}
			}

			int x = mScroller.getCurrX() - mLastFlingX;
			mLastFlingX = mScroller.getCurrX();

			scrollTo(getScrollX() + x, 0);
			postInvalidate();
		} else {
			// Only the end of a fling triggers a snap; snap and selection animations end without
			// further work.
			if (isFling && mScroller.isFinished()) {
				isFling = false;
				fixScrollX();
			}
		}
	}

	/**
	 * 重置为第一张
	 */
	public void reset() {
		// Only the index changes; the scroll follows at the next layout, which passes it to
		// setSelection.
		mCurrentIndex = 0;
	}

	/**
	 * 滚动到 指定的position
	 */
	public void setSelection(int position) {
		// Positions at or past the child count are ignored. The listener hears of a change before
		// mCurrentIndex is updated.
		int count = getChildCount();
		if (position < count) {
			if (mCurrentIndex != position) {
				if (mListener != null) {
					mListener.onImageChanged(this, mCurrentIndex, position);
				}
			}

			mCurrentIndex = position;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// Before the first layout getHeight is 0, so only the index is stored.
			if (getHeight() != 0) {
				int tmp = 0;
				for (int i = 0; i < position; i++) {
					View child = getChildAt(i);
					if (child != null)
						tmp += child.getMeasuredWidth();
				}

				// dx centres the chosen child, whose left edge is the sum of earlier widths less
				// mScrollSegWidth per child. With widths 480, view 480, no seg and position 2, it
				// ends at scroll 960.
				int dx = tmp - getWidth() / 2
						+ getChildAt(position).getMeasuredWidth() / 2
						- mScrollSegWidth * position - getScrollX();

				mLastFlingX = 0;
				mScroller.startScroll(mLastFlingX, 0, dx, 0);
				postInvalidate();
			}

		}
	}

	/**
	 * 当前选中的position
	 */
	public int getSelectedItemPosition() {
		return mCurrentIndex;
	}

	private boolean isParentScroll(boolean isLeft) {
		// Offset from the current page's origin, counting each page as one view width. A drag that
		// widens it snaps the view back and returns false so the child pans; a drag that narrows
		// it returns true.
		int segScrollWidth = getScrollX() - getWidth() * mCurrentIndex;
		if (segScrollWidth != 0) {
			if ((segScrollWidth < 0 && isLeft)
					|| (segScrollWidth > 0 && !isLeft)) {
				scrollBy(-segScrollWidth, 0);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 校正滚动的结果
	 */
	private void fixScrollX() {
		final int count = getChildCount();

		if (count == 0)
			return;

		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}

		View child = getChildAt(0);
		// dx is the distance of the first child's centre from the screen centre. If it is
		// negative, the view animates back and selects 0; for example, width 480, child 480 and
		// scroll -100 give +100.
		int dx = getScrollX() + getWidth() / 2 - child.getMeasuredWidth() / 2;

		if (dx < 0) {
			mLastFlingX = 0;
			mScroller.startScroll(mLastFlingX, 0, -dx, 0);
			if (mCurrentIndex != 0) {
				if (mListener != null)
					mListener.onImageChanged(this, mCurrentIndex, 0);
			}
			mCurrentIndex = 0;
			postInvalidate();
			return;
		}

		// This assumes every child is as wide as the first. With 3 children of 480, view 480 and
		// no seg, mAllWidth is 1440, and scroll 1000 gives dx 40, back to 960, last child.
		int mAllWidth = count * (child.getMeasuredWidth() - mScrollSegWidth);

		child = getChildAt(count - 1);
		dx = getScrollX()
				+ getWidth()
				/ 2
				+ child.getMeasuredWidth()
				/ 2
				- mScrollSegWidth - mAllWidth;

		if (dx > 0) {
			mLastFlingX = 0;
			
			
			mScroller.startScroll(mLastFlingX, 0, -dx, 0);

			if (mCurrentIndex != count - 1) {
				if (mListener != null) {
					mListener.onImageChanged(this, mCurrentIndex, count - 1);
				}
			}

			mCurrentIndex = count - 1;
			postInvalidate();
			return;
		}

		// segX is the scroll still needed to centre child i, and the smallest magnitude wins. At
		// scroll 600 with widths 480, the values are -600, -120 and 360, so child 1 wins and the
		// view ends at 480.
		int tmp = 0;
		int index = 0;
		int compareX = Integer.MAX_VALUE;
		dx = 0;
		for (int i = 0; i < count; i++) {
			child = getChildAt(i);
			tmp += child.getMeasuredWidth();
			int segX = tmp - getWidth() / 2 - child.getMeasuredWidth() / 2
					- getScrollX() - i * mScrollSegWidth;

			if (Math.abs(segX) < compareX) {
				compareX = Math.abs(segX);
				index = i;
				dx = segX;
			}

		}

		mLastFlingX = 0;
		mScroller.startScroll(mLastFlingX, 0, dx, 0);
		if (mCurrentIndex != index) {
			if (mListener != null)
				mListener.onImageChanged(this, mCurrentIndex, index);
		}

		mCurrentIndex = index;
		postInvalidate();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * 提供 数据操作并更新
	 * 
	 * @param drawable
	 * @param arrs
	 */
	public void setAdapter(Drawable drawable, ArrayList<String> arrs) {
		// Old children are removed first, and a null list leaves the view empty. mCurrentIndex is
		// kept; the next layout's setSelection ignores it if it is out of range.
		int count = this.getChildCount();
		// 如果有已经初始化过的值， 那么整体的需要先reset
		if (count != 0) {
			// reset
			removeAllViews();
		}

		// 如果传递下来的数据不为空
		if (arrs != null) {
			// 动态添加
			count = arrs.size();
			for (int i = 0; i < count; i++) {
				// One MImageView per string, all showing the given drawable at first, each
				// receiving the zoom flag and height through doInit.
				MImageView iv = new MImageView(getContext(), arrs.get(i));

				LayoutParams vl = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				iv.setLayoutParams(vl);
				iv.doInit(isAllowZoom, mZoomHeight);
				iv.setImageDrawable(drawable);
				this.addView(iv);
			}

			// 重新布局
			requestLayout();
			// 强制要求更新视图
			this.invalidate();
		}
	}

	/**
	 * 提供 数据操作并更新
	 * 
	 * @param arrs
	 */
	public void setAdapter(ArrayList<Drawable> arrs) {
		int count = this.getChildCount();
		// 如果有已经初始化过的值， 那么整体的需要先reset
		if (count != 0) {
			// reset
			removeAllViews();
		}

		// 如果传递下来的数据不为空
		if (arrs != null) {
			// 动态添加
			count = arrs.size();
			for (int i = 0; i < count; i++) {
				MImageView iv = new MImageView(getContext());

				LayoutParams vl = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				iv.setLayoutParams(vl);
				iv.doInit(isAllowZoom, mZoomHeight);
				iv.setImageDrawable(arrs.get(i));
				this.addView(iv);
			}

			// 重新布局
			requestLayout();
			// 强制要求更新视图
			this.invalidate();
		}
	}

	/**
	 * Every child is cast to MImageView and recycled, so only MImageView children may be present.
	 */
	public void recycle() {
		int count = getChildCount();
		for(int i=0; i<count; i++){
			MImageView iv = (MImageView) getChildAt(i);
			iv.recycle();
		}
		if (count != 0) {
			// reset
			removeAllViews();
		}
	}
}
