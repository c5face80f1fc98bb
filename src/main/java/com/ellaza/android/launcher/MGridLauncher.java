/*
 * A vertically scrolling grid container that places one LauncherItem per adapter position in
 * row-major cells, scrolls and flings its content with rubber-band overscroll, and after a long
 * press lets the user drag an item to a new cell while the others reflow. The Hashtable from cell
 * key "column_row" to child index is the shared state that setAdapter, insertItem,
 * adjustItemPosition, removeItemView and getLauncherSorts all read and rewrite, while each child's
 * GridLayoutParams carries its resting and target pixel position. Reflow moves are queued as
 * EaseTimer objects and played back frame by frame in dispatchDraw. A single Scroller drives
 * flings, edge snap-back, auto-scroll while dragging and the scroll that reveals rows before items
 * are added; computeScroll advances it. setAdapter builds no children until onSizeChanged has
 * computed the item size.
 */
package com.ellaza.android.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

/**
 * 可滚动的网格桌面控件，长按后可拖动调整各项的位置。<br>
 */
public class MGridLauncher extends ViewGroup implements MLaucherInterface {

	/**
	 * When true, a drag event that arrives with no dragged index throws IllegalArgumentException;
	 * otherwise such an event is silently ignored.
	 */
	public static boolean isDebug = false;

	/**
	 * Compared against adapter.getPosition results; addItem skips ids that map to it and
	 * insertItem returns immediately on it.
	 */
	public static final int POSITION_NONE = -1;

	private Context context;

	private OnEditModeChangedListener editModeListener;
	private VelocityTracker velocityTracker;
	private Drawable deleteDrawable;
	private OnLaucherItemClickListener itemClickListener;

	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	/**
	 * Last pointer position used to turn each event into a delta; both are reset when a
	 * multi-touch gesture ends so the jump back to one finger does not scroll.
	 */
	private float lastTouchX;
	private float lastTouchY;
	private Scroller scroller;
	/**
	 * The Scroller is always started at y 0, so computeScroll applies getCurrY minus this value as
	 * a relative delta to the real scroll position.
	 */
	private int lastScrollY;
	/**
	 * Set only for flings; computeScroll aborts the fling once the content runs more than a sixth
	 * of the view height past either edge, then snaps it back.
	 */
	private boolean overScrolling;
	/**
	 * 0 means no vertical scroll gesture; 1 means one is in progress, entered once vertical travel
	 * exceeds touchSlop + 10 or when a touch lands while the Scroller is still running.
	 */
	private int touchState;
	private boolean multiTouch;
	/**
	 * True while a Scroller animation started here is running; it blocks canDrag,
	 * adjustItemPosition and any new auto-scroll, and computeScroll clears it when the Scroller
	 * finishes.
	 */
	private boolean scrolling;
	/**
	 * Total finger travel while the content is past an edge; the overscroll resistance in
	 * onTouchEvent is computed from it and it returns to 0 inside the normal range or on release.
	 */
	private int accumulatedDy;
	/**
	 * True while queued reflow animations still move a view; dispatchDraw clears it once a frame
	 * updates none of them.
	 */
	private boolean animating;
	/**
	 * Guarded by synchronizing on the list itself in finishDrag and dispatchDraw.
	 */
	private ArrayList<EaseTimer> animations;
	private int columnCount;
	private int rowCount;
	private int verticalSpacing;
	private int horizontalSpacing;
	private int itemWidth;
	private int itemHeight;
	private boolean inEditMode;
	/**
	 * Both scales multiply the raw cell size computed in onSizeChanged; a positive
	 * heightOfWidthRatio then replaces the height with width times that ratio.
	 */
	private float itemHeightScale;
	private float itemWidthScale;
	private float heightOfWidthRatio;
	private boolean dragging;
	/**
	 * Child index of the dragged view; after bringToFront in beginEditMode it is the last child.
	 * -1 means no drag.
	 */
	private int dragIndex;
	private MLauncherAdapter adapter;
	private boolean adapterSet;
	/**
	 * Maps each occupied cell key "column_row" to the child index shown there; drag reflow,
	 * removal and sorting rely on every occupied cell having exactly one entry.
	 */
	private Hashtable<String, Integer> keyToIndex;
	private Drawable scrollbarDrawable;
	/**
	 * True only when a scrollbar drawable exists and the content is taller than the view, as
	 * decided in onLayout.
	 */
	private boolean scrollbarVisible;
	private Animation fadeAnimation;
	/**
	 * Gates drawing of the scrollbar in dispatchDraw: set when a scroll gesture starts or a fade
	 * begins, and cleared when the fade animation ends.
	 */
	private boolean scrollbarFading;
	/**
	 * Set when scrollToShowPendingRows starts a scroll; when the Scroller finishes, computeScroll
	 * inserts the positions queued in pendingItems.
	 */
	private boolean pendingAddScroll;
	private ArrayList<Integer> pendingItems;

	/**
	 * When false, canDrag always returns false, so no item can enter drag mode.
	 */
	private boolean canEditMode;

	public void setCanEditMode(boolean canEditMode) {
		this.canEditMode = canEditMode;
	}

	public boolean isCanEditMode() {
		return canEditMode;
	}

	/**
	 * @param name
	 * <br>在当前Context中得到指定名称资源的ID。<br>
	 */
	private int getResIdByName(String name) {
		// Builds a full name such as the package name followed by ":attr/delImg" and resolves it
		// with getIdentifier, which yields 0 when no such attribute exists.
		return getResources().getIdentifier(getContext().getPackageName() + name, null, null);
	}
	
	/**
	 * Sets the drawable's bounds so that it is centered on the origin.
	 * 
	 * @param d
	 *            The drawable to update.
	 * @return The bounded Drawable.
	 */
	protected static Drawable boundCenter(Drawable d) {

		// For an odd width such as 41, halfWidth is 20 and the bounds run from -20 to 21, so the
		// full intrinsic size is kept while the origin stays at the centre.
		final int width = d.getIntrinsicWidth();
		final int halfWidth = width / 2;

		final int height = d.getIntrinsicHeight();
		final int halfHeight = height / 2;

		d.setBounds(-halfWidth, -halfHeight, width - halfWidth, height - halfHeight);
		return d;
	}

	final Drawable getDeleteDrawable() {
		return deleteDrawable;
	}

	public MGridLauncher(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public MGridLauncher(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	public MGridLauncher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Kept for constructing LauncherItem containers in setAdapter and insertItem.
		this.context = context;
		canEditMode = true;
		columnCount = 3;
		rowCount = 4;
		verticalSpacing = 15;
		horizontalSpacing = 15;
		inEditMode = false;
		animations = new ArrayList<EaseTimer>();
		keyToIndex = new Hashtable<String, Integer>();
		itemHeightScale = 1f;
		itemWidthScale = 1f;
		heightOfWidthRatio = 0f;
		adapterSet = false;
		dragging = false;
		dragIndex = -1;
		overScrolling = false;
		touchState = 0;
		multiTouch = false;
		scrolling = false;
		accumulatedDy = 0;
		animating = false;
		scrollbarVisible = false;
		scrollbarFading = false;
		pendingAddScroll = false;
		pendingItems = new ArrayList<Integer>();
		// ViewGroups skip their own drawing by default; clearing this flag lets the group draw
		// itself as well as its children.
		setWillNotDraw(false);
		this.scroller = new Scroller(getContext());
		if (attrs != null) {
			// The order of this array fixes the TypedArray indices 0 to 8 read below: scrollbar
			// track, delete image, vertical and horizontal spacing, row and column counts, the two
			// scales and the height-to-width ratio.
			final int[] RES_ID = {
					android.R.attr.scrollbarTrackVertical,
					getResIdByName(":attr/delImg"), 
					getResIdByName(":attr/verticalSpacing"),
					getResIdByName(":attr/horizontalSpacing"),
					getResIdByName(":attr/numRows"),
					getResIdByName(":attr/numCols"),
					getResIdByName(":attr/itemHeightScale"),
					getResIdByName(":attr/itemWidthScale"),
					getResIdByName(":attr/heightOfWidth") 
			};
			TypedArray a = context.obtainStyledAttributes(attrs, RES_ID);
			
			// -1 is the default returned when the attribute is absent, so each drawable is only
			// loaded when a resource was given.
			int i = a.getResourceId(0, -1);
			if (i != -1) {
				scrollbarDrawable = context.getResources().getDrawable(i);
			}
			i = a.getResourceId(1, -1);
			if (i != -1) {
				deleteDrawable = context.getResources().getDrawable(i);
			}
			// Centring the bounds on the origin means the icon is drawn centred on whatever point
			// the canvas is translated to.
			if (deleteDrawable != null) {
				deleteDrawable = boundCenter(deleteDrawable);
			}
			
			// These defaults apply when attributes were supplied but not these ones, and differ
			// from the 15 set above for the no-attributes case.
			verticalSpacing = a.getDimensionPixelOffset(2, 16);
			horizontalSpacing = a.getDimensionPixelOffset(3, 17);
			rowCount = a.getInteger(4, 4);
			columnCount = a.getInteger(5, 3);
			itemHeightScale = a.getFloat(6, 1f);
			itemWidthScale = a.getFloat(7, 1f);
			heightOfWidthRatio = a.getFloat(8, 0f);
			a.recycle();
		}
		
		// Slop and fling limits come from the platform configuration, already scaled for screen
		// density.
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children are measured with the group's own specs; onLayout measures any child that still
		// has a zero size again at exactly the item size.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() != GONE) {
				if (child.getMeasuredHeight() == 0 || child.getMeasuredWidth() == 0) {
					child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				}
				GridLayoutParams params = (GridLayoutParams) child.getLayoutParams();
				int left;
				int top;
				// needsPosition is true only for fresh params, so the first layout puts a child at
				// the cell of its child index; later layouts keep the current position so a drag
				// or reflow animation is not undone. Example with 3 columns: child 4 goes to
				// column 1, row 1, left = paddingLeft + itemWidth + horizontalSpacing.
				if (params.needsPosition) {
					params.needsPosition = false;

					int column = i % columnCount;
					int row = i / columnCount;

					left = getPaddingLeft() + ((itemWidth + horizontalSpacing) * column);
					top = getPaddingTop() + ((itemHeight + verticalSpacing) * row);

					params.left = left;
					params.top = top;
					params.targetLeft = left;
					params.targetTop = top;
				} else {
					left = child.getLeft();
					top = child.getTop();
				}

				child.layout(left, top, left + itemWidth, top + itemHeight);
			}
		}

		// The thumb length is height squared over content height. Example: view 800, content 1600
		// gives offset 400 and a 400-pixel thumb.
		int availableHeight = getHeight();
		if (availableHeight != 0) {
			scrollbarVisible = false;
			if (scrollbarDrawable != null && getContentHeight() > availableHeight) {
				int offset = (getContentHeight() - availableHeight) * availableHeight / getContentHeight();
				int thumbLength = availableHeight - offset;

				scrollbarDrawable.setBounds(getWidth() - scrollbarDrawable.getIntrinsicWidth(), 0, getWidth(), thumbLength);

				scrollbarVisible = true;
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Free space after padding and inner gaps is split evenly. Example: width 480, no padding,
		// 3 columns, spacing 15 gives (480 - 30) / 3 = 150; the scales are then applied with the +
		// 0.5 rounding.
		itemWidth = (w - getPaddingLeft() - getPaddingRight() - (columnCount - 1) * horizontalSpacing) / columnCount;
		itemHeight = (h - getPaddingTop() - getPaddingBottom() - (rowCount - 1) * verticalSpacing) / rowCount;

		itemHeight = (int) (itemHeight * itemHeightScale + 0.5);

		itemWidth = (int) (itemWidth * itemWidthScale + 0.5);

		if (heightOfWidthRatio > 0f) {
			itemHeight = (int) (itemWidth * heightOfWidthRatio + 0.5);
		}

		// The first size change completes an adapter that was set earlier, because children cannot
		// be sized until itemWidth and itemHeight are known.
		if (!adapterSet) {
			adapterSet = true;
			if (this.adapter != null) {
				setAdapter(this.adapter);
			}
		}

	}

	final int getItemWidth() {
		return itemWidth;
	}

	final int getItemHeight() {
		return itemHeight;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// onLayout and the drag code cast every child's params to GridLayoutParams, so these
		// overrides make sure every added child gets that type.
		return p instanceof GridLayoutParams;
	}

	@Override
	protected GridLayoutParams generateDefaultLayoutParams() {
		return new GridLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new GridLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new GridLayoutParams(p);
	}

	/**
	 * Per-child position state: left and top are where a drag starts from, targetLeft and
	 * targetTop are the cell the child settles into, and dragOffsetY sums the auto-scroll movement
	 * applied to the dragged view during a drag.
	 */
	public static class GridLayoutParams extends ViewGroup.LayoutParams {

		boolean needsPosition;
		int left;
		int top;
		int targetLeft;
		int targetTop;
		int dragOffsetX;
		int dragOffsetY;

		{
			// Runs for every constructor, so each new params object gets its first position from
			// onLayout.
			needsPosition = true;
		}

		public GridLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public GridLayoutParams(int width, int height) {
			super(FILL_PARENT, FILL_PARENT);
		}

		public GridLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	public MLauncherAdapter getLauncherAdapter() {
		return adapter;
	}

	public void setAdapter(MLauncherAdapter adapter) {
		// Before the first size change the adapter is only stored; onSizeChanged calls back here
		// once item sizes exist.
		if (!adapterSet) {
			this.adapter = adapter;
		} else {
			// A rebuild resets the scroll, the cell map and all children so no stale keys point at
			// removed views.
			scrollTo(0, 0);

			this.adapter = adapter;

			keyToIndex.clear();

			removeAllViews();

			if (adapter != null) {
				this.adapter.setLauncher(this);
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					String content = this.adapter.createKey(i);
					LauncherItem childContainer = new LauncherItem(this, i, content, context);
					childContainer.setTag(content);
					View childView = this.adapter.getView(i, null, childContainer);
					childView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(itemWidth, itemHeight));
					childContainer.attachView(childView);
					int currChildCount = getChildCount();

					// The key comes from the current child count, so the n-th child lands at
					// column n % columnCount, row n / columnCount. Example with 3 columns: the
					// fifth child, count 4, gets "1_1".
					String key = (currChildCount % columnCount) + "_" + (currChildCount / columnCount);
					keyToIndex.put(key, i);

					childContainer.setCellKey(key);
					addView(childContainer);
				}
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
	}

	/**
	 * Starts a drag of the given item. On the first entry into edit mode every other item animates
	 * from 1.0 to 0.9 and the listener is told; on later entries only the dragged item is restored
	 * to 1.0. Because bringToFront moves the dragged view to the end of the child list, every
	 * child after it is renumbered one lower and the dragged item takes the last index. Example
	 * with 5 children and target 1: children 2, 3 and 4 become 1, 2 and 3, and the target becomes
	 * 4.
	 */
	final void beginEditMode(final View dragView) {
		LauncherItem target = (LauncherItem) dragView;
		int childCount = getChildCount();
		int targetIndex = keyToIndex.get(target.getCellKey());
		if (!inEditMode) {
			for (int i = 0; i < childCount; i++) {
				if (targetIndex != i) {
					LauncherItem item = (LauncherItem) getChildAt(i);
					item.animateSlide(1.0f, 0.9f);
				}
			}
			if(editModeListener!=null){
				editModeListener.onEditModeChanged(true);
			}
		} else {
			if (targetIndex < childCount) {
				LauncherItem item = (LauncherItem) getChildAt(targetIndex);
				item.animateSlide(0.9f, 1.0f);
			}
		}

		for (int i = keyToIndex.get(target.getCellKey()) + 1; i < childCount; i++) {
			LauncherItem item = (LauncherItem) getChildAt(i);
			item.setPosition(i - 1);
			keyToIndex.put(item.getCellKey(), i - 1);
		}

		// The drag starts from the settled cell, not from wherever an animation left the view, and
		// no scroll offset is carried over.
		GridLayoutParams params = (GridLayoutParams) target.getLayoutParams();
		params.left = params.targetLeft;
		params.top = params.targetTop;
		params.dragOffsetX = 0;
		params.dragOffsetY = 0;

		inEditMode = true;
		dragging = true;

		dragView.bringToFront();

		dragIndex = indexOfChild(dragView);

		target.setPosition(dragIndex);
		keyToIndex.put(target.getCellKey(), dragIndex);
	}
	
	public void setOnEditModeChanged(OnEditModeChangedListener editModeListener) {
		this.editModeListener = editModeListener;
	}

	public void stopEditMode() {
		if(editModeListener!=null){
			editModeListener.onEditModeChanged(false);
		}
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			LauncherItem item = (LauncherItem) getChildAt(i);
			item.animateSlide(0.9f, 1.0f);
		}

		inEditMode = false;
	}

	public boolean isEditMode() {
		return inEditMode;
	}

	private void initVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Steals the gesture from the children while a drag is in progress, while a scroll is active,
	 * or once a vertical move passes the slop; a down arriving while the Scroller still runs sets
	 * touchState 1 so that touch stops the fling instead of reaching an item. With more than one
	 * pointer the result of the plain View touch handling is returned.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();

		boolean eventHandled = true;

		final int action = ev.getAction();
		if (ev.getPointerCount() > 1) {
			multiTouch = true;
			eventHandled = super.onTouchEvent(ev);
		} else {
			if (multiTouch) {
				multiTouch = false;
				lastTouchX = x;
				lastTouchY = y;
			}

			if (dragging) {
				lastTouchX = x;
				lastTouchY = y;
				// Up or cancel ends the drag here too, since the gesture may finish before
				// onTouchEvent sees it.
				if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
					finishDrag();
				}
			} else if (action == MotionEvent.ACTION_MOVE && touchState != 0) {
				// already scrolling, keep intercepting
			} else {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastTouchX = x;
					lastTouchY = y;

					touchState = scroller.isFinished() ? 0 : 1;
					if (velocityTracker == null) {
						velocityTracker = VelocityTracker.obtain();
					} else {
						velocityTracker.clear();
					}
					velocityTracker.addMovement(ev);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					finishDrag();
					releaseVelocityTracker();
					touchState = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					// Scrolling is only started when the content is at least as tall as the view.
					if (getContentHeight() >= getHeight()) {
						if ((int) Math.abs(y - lastTouchY) > touchSlop + 10) {
							lastTouchX = x;
							lastTouchY = y;

							touchState = 1;
						}
						initVelocityTracker();
						velocityTracker.addMovement(ev);
					}
					break;
				}
				eventHandled = touchState != 0 ? true : false;
			}
		}
		return eventHandled;
	}

	/**
	 * Sends the dragged view to its target cell with a 250 ms eased move. In the AnimState, angle
	 * and y hold the current left and top, x and scale hold the target left and top, and mode
	 * holds the child index; dispatchDraw reads rotation and scaleValue back as left and top and
	 * flags as the index. In edit mode the item then shrinks back to 0.9 like the others.
	 */
	private void finishDrag() {
		if (!dragging) {
			return;
		}
		dragging = false;
		if (dragIndex == -1) {
			if (isDebug) {
				throw new IllegalArgumentException("the moved item's index is -1.");
			}
		} else {
			synchronized (animations) {
				View dragView = getChildAt(dragIndex);
				GridLayoutParams params = (GridLayoutParams) dragView.getLayoutParams();
				params.left = params.targetLeft;
				params.top = params.targetTop;
				EaseTimer.AnimState animState = new EaseTimer.AnimState();
				animState.angle = dragView.getLeft();
				animState.x = params.targetLeft;
				animState.y = dragView.getTop();
				animState.scale = params.targetTop;
				animState.mode = dragIndex;
				EaseTimer easetimer = new EaseTimer(animState);
				easetimer.setDuration(250);
				easetimer.reset();
				animations.add(easetimer);
				animating = true;
				invalidate();
			}
			if (inEditMode) {
				if (dragIndex != -1 && dragIndex < getChildCount()) {
					LauncherItem item = (LauncherItem) getChildAt(dragIndex);
					item.animateSlide(1.0f, 0.9f);
				}
			}
		}
	}
	
	public ArrayList<MLauncherSortItem> getCurrentLauncherSorts() {
		return getLauncherSorts();
	}

	/**
	 * Walks the grid in visual order, row by row, looking up the child shown in each cell and
	 * reporting its key and its original adapter index. x and y step by whole cells, so xCoord and
	 * yCoord are just the column and row. Example: 7 children and 3 columns give 3 rows, and the
	 * last row yields only cell "0_2".
	 */
	public ArrayList<MLauncherSortItem> getLauncherSorts() {
		int x, y, row, column, index;
		LauncherItem itemView;
		int xSlop = (itemWidth + horizontalSpacing);
		int ySlop = (itemHeight + verticalSpacing);
		int viewCount = getChildCount();
		int rows = viewCount / columnCount;
		if (viewCount % columnCount != 0) {
			rows++;
		}
		ArrayList<MLauncherSortItem> sorts = new ArrayList<MLauncherSortItem>();
		for (row = 0, index = 0, y = 0; row < rows; row++, y += ySlop) {
			for (column = 0, x = 0; column < columnCount && index < viewCount; index++, column++, x += xSlop) {
				int xCoord = (int) ((float) x / xSlop);
				int yCoord = (int) ((float) y / ySlop);
				String key = xCoord + "_" + yCoord;
				itemView = (LauncherItem) getChildAt(keyToIndex.get(key));
				MLauncherSortItem sortItem = new MLauncherSortItem();
				sortItem.mKey = itemView.getKey();
				sortItem.mPos = itemView.getIndex();
				sorts.add(sortItem);
			}
		}
		return sorts;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();

		boolean eventHandled = true;

		if (ev.getPointerCount() > 1) {
			multiTouch = true;
			eventHandled = super.onTouchEvent(ev);
		} else {
			if (multiTouch) {
				multiTouch = false;
				lastTouchX = x;
				lastTouchY = y;
			}

			final int action = ev.getAction();

			// Every event is fed to the velocity tracker so the fling speed on release is
			// available.
			initVelocityTracker();
			velocityTracker.addMovement(ev);

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}

				overScrolling = false;

				lastTouchX = x;
				lastTouchY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				accumulatedDy = 0;
				if (dragging) {
					finishDrag();
				} else {
					if (touchState == 1) {
						VelocityTracker vt = velocityTracker;
						// Velocity is in pixels per second, capped at the maximum fling speed. It
						// is negated for the Scroller because moving the finger down must scroll
						// the content towards its top.
						vt.computeCurrentVelocity(1000, maxFlingVelocity);
						final int initialVelocity = (int) vt.getYVelocity();

						if (Math.abs(initialVelocity) > minFlingVelocity) {
							lastScrollY = 0;
							overScrolling = true;
							scrolling = true;
							// The fling runs between -8000 and 8000 relative to its 0 start;
							// computeScroll cuts it off once it overscrolls too far.
							scroller.fling(0, lastScrollY, 0, -initialVelocity, 0, 0, -8000, 8000);
						} else {
							// A slow release does not fling but snaps any overscroll back and
							// fades the scrollbar.
							smoothScrollToEdge(true);
						}
					}
				}
				dragIndex = -1;
				releaseVelocityTracker();
				touchState = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					if (dragIndex == -1) {
						if (isDebug) {
							throw new IllegalArgumentException("the moved item's index is -1.");
						}
					} else {
						View dragView = getChildAt(dragIndex);
						GridLayoutParams params = (GridLayoutParams) dragView.getLayoutParams();

						// While dragging, holding the finger above or below the view auto-scrolls
						// towards that end, but only when the content is taller than the view and
						// no scroll is already running. The duration is 800 ms per view height,
						// and a distance larger than one screen is cut down using the top of the
						// first item in the row at the current scroll position.
						if (getContentHeight() > getHeight()) {
							if (y < 0) {
								if (!scrolling) {
									int scrollTo = getScrollY();
									if (scrollTo > 0) {
										if (scrollTo > getHeight()) {
											int row = (int) ((float) scrollTo / (itemHeight + verticalSpacing));
											String key = 0 + "_" + row;
											if (keyToIndex.containsKey(key)) {
												int currentTop = scrollTo - ((GridLayoutParams) getChildAt(keyToIndex.get(key)).getLayoutParams()).targetTop;
												scrollTo = getHeight() - (itemHeight - currentTop);
											}
										}
										int duration = scrollTo * 800 / getHeight();
										lastScrollY = 0;
										scrolling = true;
										scroller.startScroll(0, 0, 0, -scrollTo, duration);
									}
								}
							} else if (y > getHeight()) {
								if (!scrolling) {
									int scrollTo = getContentHeight() - getHeight() - getScrollY();
									if (scrollTo > 0) {
										if (scrollTo > getHeight()) {
											int row = (int) ((float) (getScrollY() + getHeight()) / (itemHeight + verticalSpacing));
											String key = 0 + "_" + row;
											if (keyToIndex.containsKey(key)) {
												scrollTo = ((GridLayoutParams) getChildAt(keyToIndex.get(key)).getLayoutParams()).targetTop - getScrollY();
											}
										}
										int duration = scrollTo * 800 / getHeight();
										lastScrollY = 0;
										scrolling = true;
										scroller.startScroll(0, 0, 0, scrollTo, duration);
									}
								}
							}
						}

						// This branch never updates lastTouchX or lastTouchY, so dx and dy are the
						// total finger travel since the drag began; they are applied to the fixed
						// start position in params plus the accumulated auto-scroll offset.
						int dx = (int) (lastTouchX - x + 0.5);
						int dy = (int) (lastTouchY - y + 0.5);
						int left = params.left;
						int top = params.top + params.dragOffsetY;
						left -= dx;
						top -= dy;
						dragView.layout(left, top, left + itemWidth, top + itemHeight);

						adjustItemPosition(dragView);

					}
				} else {
					if (touchState == 1) {
						// The scrollbar is shown at full opacity when a scroll gesture begins,
						// cancelling any fade in progress.
						if (!scrollbarFading && scrollbarDrawable != null) {
							fadeAnimation = null;
							scrollbarDrawable.setAlpha(255);
							scrollbarFading = true;
						}

						int dy = (int) (lastTouchY - y);
						lastTouchY = y;

						accumulatedDy += dy;

						// Rubber band past the top: coef = 1 - |accumulated| / height, and the
						// content only follows coef squared times the accumulated travel. Example:
						// height 800 and accumulated -200 give coef 0.75, so the content sits at
						// -112 instead of -200. Moving back recomputes the accumulated value from
						// the current position so the resistance stays continuous.
						if (getScrollY() < 0) {
							float coef = 1 - (float) Math.abs(accumulatedDy) / getHeight();

							if (dy < 0) {
								int over = (int) (coef * coef * accumulatedDy);
								if (over > getScrollY()) {
									dy = 0;
								} else {
									dy = over - getScrollY();
								}
							} else {
								accumulatedDy = (int) ((getScrollY() + dy) / (coef * coef));
							}
						} else if (getContentHeight() > getHeight() && getScrollY() > getContentHeight() - getHeight()) {
							int resetTop = getContentHeight() - getHeight();
							float coef = 1 - (float) Math.abs(accumulatedDy) / getHeight();

							if (dy > 0) {
								int over = (int) (coef * coef * accumulatedDy);
								if (over < getScrollY() - resetTop) {
									dy = 0;
								} else {
									dy = over - getScrollY() + resetTop;
								}
							} else {
								accumulatedDy = (int) ((getScrollY() + dy - resetTop) / (coef * coef));
							}
						} else {
							accumulatedDy = 0;
						}

						scrollBy(0, dy);
					} else {
						if (getContentHeight() >= getHeight()) {
							if ((int) Math.abs(y - lastTouchY) > touchSlop + 10) {
								lastTouchY = y;

								touchState = 1;
							}
						}
					}
				}
				break;
			}
			// Redraws after every single-pointer event so the dragged view and the scrollbar
			// follow the finger.
			postInvalidate();
		}
		return eventHandled;
	}

	/**
	 * A drag may only begin when editing is enabled and no scroll or reflow animation is running.
	 */
	final boolean canDrag() {
		return canEditMode&&(!scrolling && !animating);
	}

	/**
	 * Works out the cell under the dragged view's centre and, once the centre is well inside it,
	 * shifts every item between the old and new cell by one step towards the old cell, so the
	 * order is kept. Skipped while a scroll or animation runs, because positions are still moving.
	 */
	private void adjustItemPosition(final View view) {
		if (scrolling || animating) {
			return;
		}

		LauncherItem itemView = (LauncherItem) view;
		int xSlop = (itemWidth + horizontalSpacing);
		int ySlop = (itemHeight + verticalSpacing);
		int column = (int) ((float) (itemView.getLeft() + itemWidth / 2) / xSlop);
		int row = (int) ((float) (itemView.getTop() + itemHeight / 2) / ySlop);
		String previousKey = itemView.getCellKey();

		String key = String.valueOf(column) + "_" + String.valueOf(row);
		int curX, curY;
		boolean reflow = false;
		// A free cell inside the grid is treated as the last occupied cell, but the hit area stays
		// at the free cell's pixel position. When the last row is full, column becomes -1, no such
		// key exists and nothing moves.
		if (!keyToIndex.containsKey(key)) {
			// check for beyond last element
			int numElements = getChildCount();
			int maxRows = numElements / columnCount;
			if (numElements % columnCount != 0) {
				maxRows++;
			}

			if (column >= columnCount || row >= maxRows) {
				return;
			}
			reflow = false;

			int xOffset = getPaddingLeft();
			curX = (itemWidth + horizontalSpacing) * column + xOffset;
			curY = getPaddingTop() + (row * (itemHeight + verticalSpacing));

			// an empty cell is mapped onto the last element
			column = numElements % columnCount - 1;
			row = maxRows - 1;
			key = String.valueOf(column) + "_" + String.valueOf(row);
			if (!keyToIndex.containsKey(key)) {
				return;
			}
		} else {
			reflow = true;
			curX = 0;
			curY = 0;
		}

		int previousIndex = keyToIndex.get(previousKey);
		int index = keyToIndex.get(key);

		// if we're swapping with itself, beat it
		if (previousIndex == index) {
			return;
		}

		LauncherItem current = (LauncherItem) getChildAt(index);
		if (current != null) {
			int curCenterX = view.getLeft() + itemWidth / 2;
			int curCenterY = view.getTop() + itemHeight / 2;

			int left = current.getLeft();
			int top = current.getTop();

			int tolerance = itemWidth / 2;
			int tolerance2 = itemHeight / 2;

			Rect outerRect;
			Rect innerRect;
			if (reflow) {
				outerRect = new Rect(left, top, left + itemWidth, top + itemHeight);
				innerRect = new Rect(tolerance / 2 + left, tolerance2 / 2 + top, left + itemWidth - tolerance / 2, top + itemHeight - tolerance2 / 2);
			} else {
				outerRect = new Rect(curX, curY, curX + itemWidth, curY + itemHeight);
				innerRect = new Rect(tolerance / 2 + curX, tolerance2 / 2 + curY, curX + itemWidth - tolerance / 2, curY + itemHeight - tolerance2 / 2);
			}

			// The centre must lie in the cell shrunk by a quarter of the item size on each side.
			// Example: itemWidth 150 gives an inset of 37 pixels left and right.
			if (outerRect.contains(curCenterX, curCenterY) && innerRect.contains(curCenterX, curCenterY)) {
				GridLayoutParams params = (GridLayoutParams) itemView.getLayoutParams();
				int curLeft = params.targetLeft;
				int curTop = params.targetTop;
				params.targetLeft = left;
				params.targetTop = top;
				// prevX and prevY are the cell the dragged item was going to settle into before
				// this move.
				int prevX = (int) ((float) (itemWidth / 2 + curLeft) / xSlop);
				int prevY = (int) ((float) (itemHeight / 2 + curTop) / ySlop);
				boolean changed = false;

				// Moving forward: each item from the old cell up to the new one steps back into
				// the cell freed before it, with a 30 ms stagger. Example: dragging from "0_0" to
				// "2_0" moves the item at "1_0" into "0_0" and the item at "2_0" into "1_0", then
				// the dragged item claims "2_0".
				if (row > prevY || (row == prevY && column > prevX)) {
					int delay = 0;

					for (int j = prevY; j <= row; j++) {
						int startX = 0;
						int endX = columnCount - 1;
						if (j == row) {
							endX = column;
						}

						if (j == prevY) {
							startX = prevX;
						}
						for (int i = startX; i <= endX; i++) {
							String newKey = String.valueOf(i) + "_" + String.valueOf(j);
							// The dragged item's own cell is skipped because it is the gap being
							// filled.
							if (itemView.getCellKey().equals(newKey)) {
								continue;
							}

							View ii = getChildAt(keyToIndex.get(newKey));
							int left1 = ii.getLeft();
							int top1 = ii.getTop();

							EaseTimer.AnimState animState = new EaseTimer.AnimState();
							animState.angle = left1;
							animState.x = curLeft;
							animState.y = top1;
							animState.scale = curTop;
							animState.mode = ((LauncherItem) ii).getPosition();
							animateMove(animState, delay);
							delay += 30;
							changed = true;

							GridLayoutParams params1 = (GridLayoutParams) ii.getLayoutParams();
							params1.targetLeft = curLeft;
							params1.targetTop = curTop;
							curLeft = left1;
							curTop = top1;

							keyToIndex.put(previousKey, ((LauncherItem) ii).getPosition());
							((LauncherItem) ii).setCellKey(previousKey);
							previousKey = newKey;
						}
					}
				} else {
					int delay = 0;

					for (int j = prevY; j >= row; j--) {
						int startX = columnCount - 1;
						int endX = 0;
						if (j == row) {
							endX = column;
						}

						if (j == prevY) {
							startX = prevX;
						}
						for (int i = startX; i >= endX; i--) {
							String newKey = String.valueOf(i) + "_" + String.valueOf(j);

							if (itemView.getCellKey().equals(newKey)) {
								continue;
							}

							View ii = getChildAt(keyToIndex.get(newKey));
							int left1 = ii.getLeft();
							int top1 = ii.getTop();

							EaseTimer.AnimState animState = new EaseTimer.AnimState();
							animState.angle = left1;
							animState.x = curLeft;
							animState.y = top1;
							animState.scale = curTop;
							animState.mode = ((LauncherItem) ii).getPosition();
							animateMove(animState, delay);
							delay += 30;
							changed = true;

							GridLayoutParams params1 = (GridLayoutParams) ii.getLayoutParams();
							params1.targetLeft = curLeft;
							params1.targetTop = curTop;
							curLeft = left1;
							curTop = top1;
							keyToIndex.put(previousKey, ((LauncherItem) ii).getPosition());
							((LauncherItem) ii).setCellKey(previousKey);
							previousKey = newKey;
						}
					}
				}

				// The dragged item claims the target cell last, after the chain has rewritten
				// every cell it passed.
				itemView.setCellKey(key);
				keyToIndex.put(key, itemView.getPosition());
				if (changed) {
					startAnimating();
				}
			}
		}
	}

	/**
	 * Removes an item and closes the gap: later children are renumbered, and every item after the
	 * removed cell steps back one cell with staggered animations; the last cell's key is then
	 * dropped.
	 */
	final void removeItemView(LauncherItem itemView) {
		if (itemView == null) return;
		if(!keyToIndex.containsKey(itemView.getCellKey())){
			return;
		}
		int numElements = getChildCount();
		int maxRows = numElements / columnCount;
		if (numElements % columnCount != 0) {
			maxRows++;
		}

		int lastRow = maxRows - 1;
		if (lastRow < 0) {
			return;
		}
		// Example: 7 children and 3 columns give lastRow 2 and lastColumn 7 - 6 - 1 = 0, so the
		// last cell is "0_2".
		int lastColumn = numElements - (columnCount * lastRow) - 1;
		String lastElement = String.valueOf(lastColumn) + "_" + String.valueOf(lastRow);
		if (!keyToIndex.containsKey(lastElement)) {
			return;
		}

		GridLayoutParams params = (GridLayoutParams) itemView.getLayoutParams();
		int curLeft = params.targetLeft;
		int curTop = params.targetTop;
		int columnSlop = (itemWidth + horizontalSpacing);
		int rowSlop = (itemHeight + verticalSpacing);
		int column = (int) ((float) (itemWidth / 2 + curLeft) / columnSlop);
		int row = (int) ((float) (itemHeight / 2 + curTop) / rowSlop);
		String previousKey = itemView.getCellKey();
		int index = keyToIndex.get(previousKey);
		keyToIndex.remove(previousKey);
		removeViewAt(index);
		
		// Removing the only item ends edit mode, since nothing is left to reflow.
		if(numElements-1==0)
		{
			stopEditMode();
			return;
		}
		
		// removeViewAt shifted the following children down by one, so their positions and map
		// entries are renumbered to match.
		for (int i = index; i < numElements - 1; i++) {
			LauncherItem ii = (LauncherItem) getChildAt(i);
			ii.setPosition(i);
			keyToIndex.put(ii.getCellKey(), i);
		}

		boolean changed = false;

		int delay = 0;
		for (int j = row; j <= lastRow; j++) {
			int startX = 0;
			int endX = columnCount - 1;
			if (j == lastRow) {
				endX = lastColumn;
			}

			if (j == row) {
				startX = column;
			}
			for (int i = startX; i <= endX; i++) {
				String newKey = String.valueOf(i) + "_" + String.valueOf(j);
				if (previousKey.equals(newKey)) {
					continue;
				}

				LauncherItem ii = (LauncherItem) getChildAt(keyToIndex.get(newKey));
				int left1 = ii.getLeft();
				int top1 = ii.getTop();

				EaseTimer.AnimState animState = new EaseTimer.AnimState();
				animState.angle = left1;
				animState.x = curLeft;
				animState.y = top1;
				animState.scale = curTop;
				animState.mode = ii.getPosition();
				animateMove(animState, delay);
				delay += 30;
				changed = true;

				GridLayoutParams params1 = (GridLayoutParams) ii.getLayoutParams();
				params1.targetLeft = curLeft;
				params1.targetTop = curTop;
				curLeft = left1;
				curTop = top1;

				keyToIndex.put(previousKey, ii.getPosition());
				ii.setCellKey(previousKey);
				previousKey = newKey;
			}
		}
		// After the chain, previousKey names the former last cell, which is now empty.
		keyToIndex.remove(previousKey);
		if (changed) {
			startAnimating();
		} else {
			// With nothing to move, the content may now be shorter than the scroll position, so it
			// is snapped back.
			smoothScrollToEdge(false);
		}
	}

	final void dispatchItemClick(LauncherItem itemView) {
		if (itemClickListener != null) {
			int position = itemView.getIndex();
			// The listener receives the adapter view wrapped by the item, not the LauncherItem
			// container.
			View child = itemView.getChildAt(0);
			itemClickListener.onLaucherItemClick(this, child, position, child.getId(), itemView.getKey());
		}
	}

	/**
	 * Only queues the move; startAnimating begins playback in dispatchDraw.
	 */
	private void animateMove(EaseTimer.AnimState animState, int delay) {
		EaseTimer easetimer = new EaseTimer(animState);
		easetimer.setDuration(250);
		easetimer.setDelay(delay);
		easetimer.reset();
		animations.add(easetimer);
	}

	private void startAnimating() {
		if (!animating) {
			animating = true;
			postInvalidate();
		}
	}

	/**
	 * Snaps to the top when above it or when the content is shorter than the view, and to the
	 * bottom when past it, over 800 ms; with showFadout the visible scrollbar fades out over 500
	 * ms. A scroll already running wins.
	 */
	private void smoothScrollToEdge(boolean showFadout) {
		if (scrolling) {
			return;
		}
		lastScrollY = 0;
		if (getScrollY() < 0 || getContentHeight() < getHeight()) {
			scrolling = true;
			scroller.startScroll(0, 0, 0, -getScrollY(), 800);
		} else if (getScrollY() > getContentHeight() - getHeight()) {
			scrolling = true;
			scroller.startScroll(0, 0, 0, getContentHeight() - getHeight() - getScrollY(), 800);
		}
		if (showFadout && scrollbarDrawable != null) {
			if (scrollbarVisible) {
				fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeAnimation.setDuration(500);
				fadeAnimation.startNow();
				scrollbarFading = true;
				super.invalidate();
			}
		}
		postInvalidate();
	}

	/**
	 * Rows round up for a partly filled last row. Example: 7 items, 3 columns, itemHeight 150,
	 * spacing 15 give 3 rows and 450 + 30 = 480 pixels plus padding.
	 */
	private int getContentHeight() {
		int viewCount = getChildCount();
		int rows = viewCount / columnCount;
		if (viewCount % columnCount != 0) {
			rows++;
		}
		int height = rows * itemHeight;
		height += verticalSpacing * (rows - 1);
		return getPaddingTop() + getPaddingBottom() + height;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// A fling that runs more than a sixth of the view height past either edge is aborted,
			// so the overscroll is capped.
			if (overScrolling && getChildCount() > 0 && (getScrollY() > getContentHeight() - getHeight() + getHeight() / 6 || getScrollY() < -getHeight() / 6)) {
				// at the top/bottom of the list, and overscrolling
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				postInvalidate();
			} else {
				int dy = scroller.getCurrY() - lastScrollY;
				// Moves the dragged view by the same amount as the scroll so it stays under the
				// finger; dragOffsetY records this so the next move event keeps the offset.
				if (dragging && dragIndex != -1) {
					View dragView = getChildAt(dragIndex);
					GridLayoutParams params = (GridLayoutParams) dragView.getLayoutParams();
					params.dragOffsetY += dy;
					int top = dragView.getTop() + dy;
					int left = dragView.getLeft();
					dragView.layout(left, top, left + itemWidth, top + itemHeight);
				}
				lastScrollY = scroller.getCurrY();
				scrollTo(0, getScrollY() + dy);
				postInvalidate();
			}
		} else {
			// Flushes items deferred by addItem now that the rows are visible. Iterating from the
			// end restores arrival order, because the list was reversed or prepended to when
			// filled.
			if (pendingAddScroll) {
				pendingAddScroll = false;
				synchronized (pendingItems) {
					for (int i = pendingItems.size() - 1; i >= 0; i--) {
						int position = pendingItems.get(i);
						pendingItems.remove(i);
						insertItem(position);
					}
					pendingItems.clear();
				}
			}
			scrolling = false;
			// Once a fling stops, any overscroll is snapped back.
			if (overScrolling && scroller.isFinished()) {
				overScrolling = false;
				smoothScrollToEdge(true);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		boolean needsInvalidate = false;
		// Each running EaseTimer lays out its view at the interpolated left and top; when a frame
		// moves nothing the queue is cleared and the content is snapped to a valid scroll
		// position.
		if (animating) {
			synchronized (animations) {
				int animationSize = animations.size();
				animating = false;
				for (int i = 0; i < animationSize; i++) {
					EaseTimer animation = animations.get(i);
					if (animation.isFinished()) {
						continue;
					}
					EaseTimer.AnimValues animValues = new EaseTimer.AnimValues();
					if (animation.update(getDrawingTime(), animValues)) {
						if (animValues.flags < getChildCount()) {
							View animateView = getChildAt(animValues.flags);
							if (animateView != null) {
								int left = (int) animValues.rotation;
								int top = (int) animValues.scaleValue;
								animateView.layout(left, top, left + itemWidth, top + itemHeight);
								animating = true;
							}
						}
					}
				}
				if (!animating) {
					animations.clear();
					animating = false;
					smoothScrollToEdge(false);
				}
			}
		}
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// draw only the children that overlap the visible area
			if((child.getTop()>=getScrollY()&&child.getTop()<=getScrollY()+getHeight())
					||(child.getTop()+child.getMeasuredHeight()>=getScrollY()
					&&child.getTop()+child.getMeasuredHeight()<=getScrollY()+getHeight())
					||(child.getTop()<=getScrollY()&&child.getTop()+child.getMeasuredHeight()>=getScrollY()+getHeight()))
					{
						drawChild(canvas, child, getDrawingTime());
					}
		}

		if (scrollbarDrawable != null && scrollbarVisible && scrollbarFading) {
			canvas.save();

			// The thumb moves in proportion to scroll progress and stays at the top or bottom end
			// during overscroll; the canvas is also translated by scrollY because drawing happens
			// in scrolled coordinates.
			int yOffset = (getHeight() - scrollbarDrawable.getBounds().height()) * getScrollY() / (getContentHeight() - getHeight());
			if (getScrollY() < 0) {
				yOffset = 0;
			} else if (getScrollY() > getContentHeight() - getHeight()) {
				yOffset = getHeight() - scrollbarDrawable.getBounds().height();
			}

			canvas.translate(0, yOffset + getScrollY());

			if (fadeAnimation != null && !fadeAnimation.hasEnded()) {
				Transformation transformation = new Transformation();
				boolean hasMore = fadeAnimation.getTransformation(getDrawingTime(), transformation);
				if (hasMore) {
					scrollbarDrawable.setAlpha((int) (transformation.getAlpha() * 255));
					needsInvalidate = true;
				}
				scrollbarFading = !fadeAnimation.hasEnded();
			}
			scrollbarDrawable.draw(canvas);
			canvas.restore();
		}

		// A non-short-circuit OR of two booleans, so redraws continue while either reflow or the
		// scrollbar fade is running.
		if (animating | needsInvalidate) {
			invalidate();
		}
	}

	public void addItem(ArrayList<String> ids) {
		if (isEditMode() || adapter == null) {
			return;
		}
		synchronized (pendingItems) {
			int size = ids.size();
			for (int i = 0; i < size; i++) {
				String id = ids.get(i);
				// Only ids the adapter knows and reports a child for are queued.
				if (adapter.getPosition(id) != POSITION_NONE && adapter.hasChild(id)) {
					int position = adapter.getPosition(id);
					pendingItems.add(position);
				}
			}
			if (!pendingItems.isEmpty()) {
				// If the added rows would lie below the visible area, a scroll is started and
				// insertion waits for computeScroll; the list is reversed so computeScroll, which
				// walks it from the end, inserts in the original order.
				boolean scrolled = scrollToShowPendingRows(pendingItems.size());
				if (scrolled) {
					Collections.reverse(pendingItems);
					return;
				}
				int pendingSize = pendingItems.size();
				for (int i = 0; i < pendingSize; i++) {
					int position = pendingItems.get(i);
					insertItem(position);
				}
				pendingItems.clear();
			}
		}
	}

	public void addItem(String id) {
		if (isEditMode() || adapter == null || adapter.getPosition(id) == POSITION_NONE || !adapter.hasChild(id))return;
		int position = adapter.getPosition(id);
		addItem(position);
	}

	public void addItem(int position) {
		if (isEditMode()) return;
		synchronized (pendingItems) {
			// While a reveal scroll is pending, new positions go to the front so the flush in
			// computeScroll still inserts them in arrival order.
			if (pendingAddScroll) {
				pendingItems.add(0, position);
			} else {
				boolean scrolled = scrollToShowPendingRows(1);
				if (scrolled) {
					pendingItems.add(position);
				} else {
					insertItem(position);
				}
			}
		}
	}

	/**
	 * @param itemCount
	 * @return 是否需要滑动才能显示新增的项
	 */
	private boolean scrollToShowPendingRows(int itemCount) {
		// Computes the grid height with the new items, without padding, and scrolls so its bottom
		// edge becomes visible, at 800 ms per view height capped at 800 ms. Example: view 800, new
		// height 960, scrollY 0 give a 160-pixel scroll over 160 ms.
		int count = getChildCount() + itemCount;
		if (count <= 0) {
			return false;
		}
		int rows = count / columnCount;
		if (count % columnCount != 0) {
			rows++;
		}
		int pendingHeight = itemHeight * rows;
		pendingHeight += verticalSpacing * (rows - 1);

		int scrollY = pendingHeight - getHeight() - getScrollY();
		if (scrollY > 0) {
			int duration = scrollY * 800 / getHeight();
			duration = Math.min(duration, 800);
			lastScrollY = 0;
			scrolling = true;
			pendingAddScroll = true;
			scroller.startScroll(0, 0, 0, scrollY, duration);
			postInvalidate();
			return true;
		} else {
			return false;
		}
	}

	private void insertItem(int i) {
		if (i == POSITION_NONE) return;
		int count = getChildCount();

		String content = adapter.createKey(i);
		LauncherItem childContainer = new LauncherItem(this, i, content, context);
		childContainer.setTag(content);
		View childView = adapter.getView(i, null, childContainer);
		childView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(itemWidth, itemHeight));
		childContainer.attachView(childView);

		// The new item is appended at the next free cell after the current last child.
		String key = (count % columnCount) + "_" + (count / columnCount);
		keyToIndex.put(key, count);

		childContainer.setCellKey(key);
		addView(childContainer);
		childContainer.startRotation();
	}

	/**
	 * 得到Launcher中每个item的宽度。<br>
	 */
	public int getGridItemWidth() {
		return itemWidth;
	}

	/**
	 * 得到Launcher中每个item的高度。<br>
	 */
	public int getGridItemHeight() {
		return itemHeight;
	}

	/**
	 * @return 是否正在拖动该桌面
	 */
	public boolean isScrolling() {
		// Reports true while a Scroller animation, a scroll gesture or a drag is active.
		return scrolling||touchState==1||dragging;
	}

	public void changeChildInAnimate(int index, String content, int duration,
			long delay, long duration2, int flag) {
	}

	public View findViewByKey(String key) {
		// Each LauncherItem's tag is its key, so the lookup finds the container and returns the
		// adapter view inside it.
		View itemView = findViewWithTag(key);
		if (itemView != null&&itemView instanceof LauncherItem) {
			LauncherItem rootItem=(LauncherItem) itemView;
			if (rootItem.getChildCount() > 0) {
				return rootItem.getChildAt(0);
			}
		}
		return null;
	}

	public void refreshChild(int index, String name) {
	}

	public void refreshLauncher() {
	}

	public void setOnLauncherScrollListener(
			OnLauncherScrollListener onLaucherScrollListener) {
	}

	public void setOnItemClickListener(
			OnLaucherItemClickListener onLaucherItemClickListener) {
		itemClickListener=onLaucherItemClickListener;
	}

	public boolean checkInScreen(String key) {
		return true;
	}

	@Override
	public void stopAllAnimation() {
		
	}

}
