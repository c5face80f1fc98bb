/*
 * A horizontally paged launcher grid: it builds one LauncherLayout page per group of adapter
 * items, lays the pages side by side at the launcher's full width, and moves between them with a
 * Scroller. Touches pass first through onInterceptTouchEvent, which handles taps, the long-press
 * timer and swipe detection, and then through onTouchEvent, which either scrolls and snaps pages
 * by velocity or forwards item drags to a page and turns the page when a drag nears an edge. The
 * fields currentScreen, targetScreen, scrollState, dragging and scrollEnabled link these paths.
 * computeScroll ends each snap by committing targetScreen, removing an empty page and dropping a
 * held item. Pages are only built once onSizeChanged has computed the cell sizes, and dispatchDraw
 * also paints page indicator images in the bottom pressHeight strip.
 */
package com.ellaza.android.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Every child is cast to LauncherLayout without a check, so only LauncherLayout pages may be
 * added.
 */
public class MLauncher extends ViewGroup implements MLaucherInterface {

	private Context context;
	/**
	 * Value that addItem compares against adapter.getPosition; on a match addItem returns without
	 * adding anything.
	 */
	public static final int POSITION_NONE = -1;

	private Scroller scroller;
	private MLauncherAdapter adapter;

	/**
	 * Used as the item capacity of a page: setAdapter starts a new page every columnsPerPage
	 * items, and addItem treats a page holding this many items as full.
	 */
	private int columnsPerPage = 8;
	/**
	 * Used as the divisor for cell width in onSizeChanged and to alternate left and right cell
	 * padding in setAdapter.
	 */
	private int rowsPerPage = 2;

	private int horizontalSpacing = 15;
	private int verticalSpacing = 15;

	/**
	 * Holds the horizontal padding read from XML before the constructor zeroes the view's own
	 * padding; it is passed on to each page and cell instead.
	 */
	private int paddingLeft = 0;
	private int paddingRight = 0;

	private int gridItemWidth;
	private int gridItemHeight;
	/**
	 * Height of the bottom strip kept for page indicators; pages are laid out this much shorter
	 * than the launcher.
	 */
	private int pressHeight = 50;
	private int sepWidth = 10;
	private Drawable currentImg;
	private Drawable normalImg;
	private Drawable delImg;
	/**
	 * In onInterceptTouchEvent this is the down point used for the slop test; in onTouchEvent
	 * downX is overwritten on each move so scrolling advances by increments.
	 */
	private float downX;
	private float downY;

	private VelocityTracker velocityTracker;
	/**
	 * While true, both touch methods send every event down the item-drag path and nothing scrolls.
	 */
	boolean dragging = false;

	/**
	 * Message 0 carries the down coordinates in arg1 and arg2. It is posted 350 ms after a down
	 * and removed on slop-exceeding movement, up or cancel.
	 */
	private Handler longPressHandler = new LongPressHandler(this);
	OnEditModeChangedListener editModeListener;
	Vibrator vibrator;

	public MLauncher(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public MLauncher(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	public MLauncher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		setWillNotDraw(false);
		scroller = new Scroller(getContext());

		// The padding is captured and then cleared so each page spans the full width; the padding
		// is applied inside the pages instead.
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		super.setPadding(0, 0, 0, 0);

		// Attribute ids are looked up by name in the app's own package, because the full name is
		// built as the package name plus ":attr/...". getIdentifier returns 0 when the name is
		// missing.
		int currentId = getResIdByName(":attr/currentImg");
		int normalId = getResIdByName(":attr/normalImg");
		int delId = getResIdByName(":attr/delImg");
		int pressId = getResIdByName(":attr/pressHeight");
		int sepId = getResIdByName(":attr/sepWidth");
		int spaceId = getResIdByName(":attr/launcherSpacing");

		// TypedArray indexes follow this array's order: 0 is currentImg, 1 is normalImg and 2 is
		// delImg.
		TypedArray array = context.obtainStyledAttributes(attrs,
				new int[] { currentId, normalId, delId });
		int id = array.getResourceId(0, -1);
		if (id != -1) {
			currentImg = context.getResources().getDrawable(id);
		}
		// Centring the bounds lets dispatchDraw translate to an indicator's centre and draw there.
		if (currentImg != null) {
			currentImg = boundCenter(currentImg);
		}

		id = array.getResourceId(1, -1);
		if (id != -1) {
			normalImg = context.getResources().getDrawable(id);
		}
		if (normalImg != null) {
			normalImg = boundCenter(normalImg);
		}

		id = array.getResourceId(2, -1);
		if (id != -1) {
			delImg = context.getResources().getDrawable(id);
		}
		if (delImg != null) {
			delImg = boundCenter(delImg);
		}
		array.recycle();

		array = context.obtainStyledAttributes(attrs, new int[] { pressId,
				sepId, spaceId });
		// When an attribute is absent these fall back to 44, 10 and 15 pixels. Vertical spacing
		// always copies horizontal spacing.
		pressHeight = (int) array.getDimension(0, 44);
		sepWidth = (int) array.getDimension(1, 10);
		horizontalSpacing = (int) array.getDimension(2, 15);
		verticalSpacing = horizontalSpacing;
		array.recycle();
		this.setLongClickable(false);
		vibrator = (Vibrator) this.getContext().getSystemService(
				Context.VIBRATOR_SERVICE);
	}

	/**
	 * Sets bounds centred on the origin and returns the same drawable. For odd sizes the extra
	 * pixel goes right or down: a width of 25 gives left -12 and right 13.
	 */
	protected static Drawable boundCenter(Drawable drawable) {
		int dWidth = drawable.getIntrinsicWidth();
		int dHeight = drawable.getIntrinsicHeight();

		drawable.setBounds(-dWidth / 2, -dHeight / 2, dWidth - dWidth / 2,
				dHeight - dHeight / 2);

		return drawable;
	}

	final Drawable getDelImage() {
		return delImg;
	}

	private int getResIdByName(String name) {
		Resources r = getResources();
		int id = r.getIdentifier(getContext().getPackageName() + name, null,
				null);
		return id;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each page is measured with the launcher's own specs, so every page receives the same
		// constraints as the launcher.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Visible pages sit side by side at multiples of the launcher width; with a width of 480
		// the second page spans 480 to 960. GONE pages take no slot, so the pages after them shift
		// left. Page height leaves out pressHeight.
		final int childCount = getChildCount();

		int width = 0;
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);

			final int childWidth = child.getVisibility() != View.GONE ? getWidth()
					: 0;
			if (child.getVisibility() != View.GONE) {
				child.layout(width, 0, width + getWidth(), getHeight() - pressHeight);
			}
			width += childWidth;
		}
	}

	// Long press: returns whether an item of the current page lies under the point
	boolean performLongPress(int x, int y) {
		// The result is true by default and becomes false only when no cell of the current page
		// contains the point.
		boolean handled = true;
		LauncherLayout layout = getCurrentScreenView();
		int childCount = layout.getChildCount();
		boolean hit = false;
		for (int i = 0; i < childCount; i++) {
			if (((LauncherCell) layout.getChildAt(i)).containsPoint(x, y)) {
				hit = true;
				break;
			}
		}
		if (!hit) {
			handled = false;
		} else if (isEditMode()) {
			if (getCurrentScreenView() != null) {
				getCurrentScreenView().enterEditMode(x, y, false);
			}
		} else {
			// Outside edit mode every page enters edit mode. The last argument is true for each
			// page other than the current one.
			int screenCount = getChildCount();
			for (int i = 0; i < screenCount; i++) {
				((LauncherLayout) getChildAt(i)).enterEditMode(x, y,
						i != currentScreen);
			}
		}
		return handled;
	}

	/**
	 * Gathers the sort items of all pages in page order.
	 */
	public ArrayList<MLauncherSortItem> getLauncherSorts() {
		int childCount = this.getChildCount();
		ArrayList<MLauncherSortItem> sorts = new ArrayList<MLauncherSortItem>();
		for (int i = 0; i < childCount; i++) {
			LauncherLayout layout = (LauncherLayout) this.getChildAt(i);
			sorts.addAll(layout.getSortItems());
		}
		return sorts;
	}

	public ArrayList<MLauncherSortItem> getCurrentLauncherSorts() {
		LauncherLayout layout = getCurrentScreenView();
		return layout != null ? layout.getSortItems() : null;
	}

	/**
	 * Returns null when index is at or beyond the page count.
	 */
	public ArrayList<MLauncherSortItem> getLauncherSorts(int index) {
		int childCount = this.getChildCount();
		if (index < childCount) {
			LauncherLayout layout = (LauncherLayout) this.getChildAt(index);
			return layout.getSortItems();
		}
		return null;
	}

	/**
	 * Edit mode is read from the current page only; with no pages the result is false.
	 */
	public boolean isEditMode() {
		return getCurrentScreenView() != null ? getCurrentScreenView()
				.isEditing() : false;
	}

	/**
	 * The listener is told before the pages leave edit mode.
	 */
	public void stopEditMode() {
		if (editModeListener != null) {
			editModeListener.onEditModeChanged(false);
		}
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LauncherLayout layout = (LauncherLayout) this.getChildAt(i);
			layout.exitEditMode();
		}
	}

	/**
	 * getChildAt returns null when currentScreen is out of range, so callers check for null.
	 */
	final LauncherLayout getCurrentScreenView() {
		return (LauncherLayout) this.getChildAt(currentScreen);
	}

	/**
	 * Returns null on the last page; getPreviousScreenView likewise returns null on the first.
	 */
	private LauncherLayout getNextScreenView() {
		int childCount = this.getChildCount();
		LauncherLayout layout = null;
		if (currentScreen < (childCount - 1)) {
			layout = (LauncherLayout) this.getChildAt(currentScreen + 1);
		}
		return layout;
	}

	private LauncherLayout getPreviousScreenView() {
		LauncherLayout layout = null;
		if (currentScreen > 0) {
			layout = (LauncherLayout) this.getChildAt(currentScreen - 1);
		}
		return layout;
	}

	/**
	 * Measured in pixels per second, because onTouchEvent calls computeCurrentVelocity with 1000.
	 */
	private static final int SNAP_VELOCITY = 1000;

	/**
	 * Becomes DRAGGING once movement passes the touch slop, or when a down lands while the
	 * scroller is still running. It returns to IDLE on up or cancel.
	 */
	int scrollState = SCROLL_STATE_IDLE;

	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;

	/**
	 * Set false by turnPage and restored by computeScroll once the snap ends. While it is false,
	 * every event is intercepted and drag moves go to the neighbour page.
	 */
	private boolean scrollEnabled = true;

	/**
	 * Records which neighbour page receives drag moves while a page turn is scrolling.
	 */
	private boolean movingRight = false;
	private boolean movingLeft = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// During an item drag every event is stolen. On up or cancel the item is dropped on the
		// current page, unless a page turn is still running.
		if (dragging) {
			if (ev.getAction() == MotionEvent.ACTION_CANCEL
					|| ev.getAction() == MotionEvent.ACTION_UP) {
				dragging = false;
				if (this.getCurrentScreenView() != null) {
					if (this.scrollEnabled) {
						this.getCurrentScreenView().dropItem();
					}
				}
				this.invalidate();
			}
			return true;
		} else {
			// Once a swipe has started, later moves go to onTouchEvent.
			if (action == MotionEvent.ACTION_MOVE && scrollState != SCROLL_STATE_IDLE) {
				return true;
			}
			if (!this.scrollEnabled) {
				return true;
			}
			final float x = ev.getX();
			final float y = ev.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				// A down during an unfinished scroll is treated as a swipe at once, so the gesture
				// is intercepted.
				scrollState = scroller.isFinished() ? SCROLL_STATE_IDLE : SCROLL_STATE_DRAGGING;
				Message longMsg = Message.obtain();
				longMsg.arg1 = (int) x;
				longMsg.arg2 = (int) y;
				longMsg.what = 0;
				longPressHandler.removeMessages(0);
				longPressHandler.sendMessageDelayed(longMsg, 350);
				break;
			case MotionEvent.ACTION_MOVE: {
				// Movement beyond the slop on either axis cancels the pending long press and marks
				// the gesture as a swipe.
				final int deltaX = (int) Math.abs(x - downX);
				final int deltaY = (int) Math.abs(y - downY);
				final int touchSlop = ViewConfiguration.getTouchSlop();
				boolean xMoved = deltaX > touchSlop;
				boolean yMoved = deltaY > touchSlop;

				if (xMoved || yMoved) {
					longPressHandler.removeMessages(0);
					scrollState = SCROLL_STATE_DRAGGING;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				longPressHandler.removeMessages(0);
				// In edit mode the current page's handleTap decides whether the release was
				// consumed.
				boolean consumsEvent = false;
				if (isEditMode()) {
					LauncherLayout layout = this.getCurrentScreenView();
					consumsEvent = layout == null ? false : layout.handleTap(
							(int) ev.getX(), (int) ev.getY());
				}
				if (consumsEvent) {
					// If the page is now empty, snap back one page; computeScroll then removes the
					// empty page when the snap ends. Example: with 3 pages and page 2 emptied, the
					// snap targets 1, page 2 is removed and currentScreen becomes 1.
					if (this.getCurrentScreenView().getChildCount() == 0) {
						if (this.currentScreen > 0) {
							this.snapToScreen(currentScreen - 1);
						}
					} else {
						// 可能会删除到最后一页
						int childCount = getChildCount();
						// Otherwise each later page gives its first item to the page before it, so
						// pages stay packed. The loop stops once a source page empties and is
						// removed.
						for (int i = currentScreen + 1; i < childCount; i++) {
							LauncherLayout p = (LauncherLayout) this
									.getChildAt(i - 1);
							LauncherLayout c = (LauncherLayout) this
									.getChildAt(i);
							if (c != null) {
								if (c.getChildCount() > 0) {
									int index = c.getFirstIndex();
									LauncherCell cell = c.getFirstItem();
									// The moved item gets a fresh view from the adapter, and its
									// key is regenerated from its index through createKey.
									View v = this.getLauncherAdapter()
											.getView(cell.getKey(), null, p);
									v.setLayoutParams(new LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT));

									LauncherCell newCell = new LauncherCell(this,
											context);
									newCell.setCellSize(gridItemWidth,
											gridItemHeight);
									newCell.addView(v);
									int key = cell.getIndex();
									newCell.setKey(this.getLauncherAdapter()
											.createKey(key));
									newCell.setEditable(true);
									newCell.setScale(0.9f);
									p.appendItem(newCell);
									// 补齐上一页删除项
									c.moveItem(index, false, false);
									if (c.getChildCount() == 0) {
										this.removeViewAt(i);
										break;
									}
								}
							}
						}
					}
				} else if (!isEditMode()) {
					// A release outside edit mode that was not consumed is reported as an item
					// click.
					performItemClick(ev);
				}
				dragging = false;
				scrollState = SCROLL_STATE_IDLE;
			}
			// Returning true once a swipe is detected sends the rest of the gesture to
			// onTouchEvent.
			if (scrollState != SCROLL_STATE_IDLE) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();

		if (dragging) {
			if (ev.getAction() == MotionEvent.ACTION_CANCEL
					|| ev.getAction() == MotionEvent.ACTION_UP) {
				dragging = false;
				if (this.getCurrentScreenView() != null) {
					if (this.scrollEnabled) {
						this.getCurrentScreenView().dropItem();
					}
				}
				this.invalidate();
			} else {
				if (this.getCurrentScreenView() != null) {
					if (this.scrollEnabled) {
						movingRight = false;
						movingLeft = false;
						// Edge turns are skipped while the page has animations running. Dragging
						// within 50 px of the right or left edge turns the page if a neighbour
						// exists; otherwise the move goes to the current page.
						if (!this.getCurrentScreenView().hasAnimations()) {
							if ((x > (this.getWidth() - 50))) {
								int childCount = this.getChildCount();
								if (currentScreen < (childCount - 1)) {
									movingRight = true;
									turnPage(false);
									return true;
								}
							} else if (x < 50) {
								if (currentScreen > 0) {
									movingLeft = true;
									turnPage(true);
									return true;
								}
							}
						}
						this.getCurrentScreenView().moveDrag(ev);
					} else {
						// While a page turn is scrolling, drag moves go to the neighbour page
						// being turned to.
						if (movingRight) {
							if (this.getNextScreenView() != null) {
								this.getNextScreenView().moveDrag(ev);
							}
						} else if (movingLeft) {
							if (this.getPreviousScreenView() != null) {
								this.getPreviousScreenView().moveDrag(ev);
							}
						}
					}
				}
			}
		} else {
			// The tracker is created on demand and recycled after each swipe ends.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				downX = x;
				break;
			}

			case MotionEvent.ACTION_CANCEL:
				longPressHandler.removeMessages(0);
				scrollState = SCROLL_STATE_IDLE;
				break;
			case MotionEvent.ACTION_MOVE: {
				if (scrollState == SCROLL_STATE_DRAGGING) {
					// Scrolls by the change since the last move: a finger moving 20 px left
					// scrolls the content 20 px right.
					final int deltaX = (int) (downX - x);
					downX = x;
					scrollBy(deltaX, 0);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				longPressHandler.removeMessages(0);
				if (scrollState == SCROLL_STATE_DRAGGING) {
					final VelocityTracker velocityTracker = this.velocityTracker;
					velocityTracker.computeCurrentVelocity(1000);
					int velocityX = (int) velocityTracker.getXVelocity();

					// A positive velocity means the finger moved right, which shows the previous
					// page. Slower releases snap to the nearest page: scrollX 700 and width 480
					// give (700+240)/480 = 1.
					if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
						snapToScreen(currentScreen - 1);
					} else if (velocityX < -SNAP_VELOCITY
							&& currentScreen < getChildCount() - 1) {
						snapToScreen(currentScreen + 1);
					} else {
						final int whichScreen = (getScrollX() + (getWidth() / 2))
								/ getWidth();
						snapToScreen(whichScreen);
					}

					if (this.velocityTracker != null) {
						this.velocityTracker.recycle();
						this.velocityTracker = null;
					}
				} else {
					// A release that was not a swipe counts as an item click outside edit mode.
					if (!isEditMode()) {
						performItemClick(ev);
					}
				}
				scrollState = SCROLL_STATE_IDLE;
				break;
			}
			}
			this.postInvalidate();
		}
		return true;
	}

	/**
	 * Moves the dragged cell to the neighbour page and fills its gap with the neighbour's edge
	 * item: its last item when turning left, its first when turning right. Callers check that the
	 * neighbour exists. scrollEnabled stays false until computeScroll finishes the snap.
	 */
	private void turnPage(boolean left) {
		LauncherLayout insertScreen = null;
		int targetPage;
		if (left) {
			targetPage = currentScreen - 1;
			insertScreen = getPreviousScreenView();
		} else {
			targetPage = currentScreen + 1;
			insertScreen = getNextScreenView();
		}

		scrollEnabled = false;
		int cellCount = this.columnsPerPage;
		int leftCount = insertScreen.getChildCount();
		LauncherCell draggedCell = getCurrentScreenView().getDraggingItem();
		// endDrag receives true only when turning left into a page that already holds
		// columnsPerPage items.
		getCurrentScreenView().endDrag(left && leftCount == cellCount);
		LauncherCell switchCell = null;
		int index = 0;
		if (left) {
			switchCell = insertScreen.getLastItem();
			index = insertScreen.getLastIndex();
		} else {
			switchCell = insertScreen.getFirstItem();
			index = insertScreen.getFirstIndex();
		}

		View v = this.getLauncherAdapter().getView(switchCell.getKey(), null,
				getCurrentScreenView());
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		LauncherCell newCell = new LauncherCell(this, getContext());
		newCell.setCellSize(this.gridItemWidth, this.gridItemHeight);
		newCell.addView(v);
		// The item moved onto the current page gets a key regenerated from its index, while the
		// dragged item below keeps its own key.
		int key = switchCell.getIndex();
		newCell.setKey(this.getLauncherAdapter().createKey(key));
		newCell.setEditable(true);
		newCell.setScale(0.9f);
		if (left) {
			getCurrentScreenView().prependItem(newCell);
		} else {
			getCurrentScreenView().appendItem(newCell);
		}
		// remove from next/previous screen
		insertScreen.moveItem(index, false, false);

		// insert to next/previous screen
		LauncherCell nextCel = draggedCell;
		v = this.getLauncherAdapter().getView(nextCel.getKey(), null,
				getNextScreenView());
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		LauncherCell cell = new LauncherCell(this, getContext());
		cell.setCellSize(this.gridItemWidth, this.gridItemHeight);
		cell.addView(v);
		int id = nextCel.getIndex();
		cell.setKey(nextCel.getKey());
		cell.setEditable(true);
		// The dragged item is placed on the neighbour at the same point where it was last touched
		// on the current page.
		Point pDst = getCurrentScreenView().getLastTouchPoint();
		insertScreen.insertItemAt(cell, pDst.x, pDst.y);
		insertScreen.invalidate();
		this.snapToScreen(targetPage);
	}

	private int targetScreen = -1;
	int currentScreen = 0;

	/**
	 * Clamps the target to a valid page and starts a scroll lasting twice the distance in
	 * milliseconds; 480 px takes 960 ms. currentScreen only changes in computeScroll when the
	 * scroll ends. Focus is cleared from the page being left.
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		boolean changingScreens = whichScreen != currentScreen;
		targetScreen = whichScreen;

		View focusedChild = getFocusedChild();
		if (focusedChild != null && changingScreens
				&& focusedChild == getChildAt(currentScreen)) {
			focusedChild.clearFocus();
		}

		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0,
				(Math.abs(delta) << 1));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame scrolls and schedules another redraw. Once it
		// finishes with a pending target, the snap is committed.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (targetScreen != -1) {
			// This will be called at the end of a smooth scroll....set the
			// target item to be the current item
			LauncherLayout view = this.getCurrentScreenView();
			if (view == null) {
				return;
			}
			// currentScreen still names the page being left here, so an emptied source page is
			// removed.
			if (view.getChildCount() == 0) {
				this.removeViewAt(currentScreen);
			}
			// The clamp is needed because the removal above can shrink the page count.
			currentScreen = Math.max(0, Math.min(targetScreen, getChildCount() - 1));
			targetScreen = -1;

			if (this.scrollEnabled == false) {
				if (!dragging) {
					this.getCurrentScreenView().dropItem();
				}
				this.scrollEnabled = true;
			}
		}

		// The listener is told the page count, width and scroll offset on every call, whether or
		// not a scroll is running.
		if (scrollListener != null) {
			scrollListener.onLauncherScrolling(getChildCount(),
					getMeasuredWidth(), getScrollX());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (getChildCount() == 0) {
			return;
		}

		try {
			// When idle, only the current page is drawn. A snap to an adjacent page draws just
			// those two pages; any other snap or swipe draws all pages.
			final boolean fastDraw = (scrollState != SCROLL_STATE_DRAGGING && this.targetScreen == -1);
			if (fastDraw) {
				drawChild(canvas, ((getChildAt(currentScreen))), getDrawingTime());
			} else {
				final long drawingTime = getDrawingTime();

				if (this.targetScreen >= 0 && this.targetScreen < getChildCount()
						&& Math.abs(currentScreen - this.targetScreen) == 1) {
					drawChild(canvas, getChildAt(currentScreen), drawingTime);
					drawChild(canvas, getChildAt(targetScreen), drawingTime);
				} else {
					int childCount = getChildCount();
					for (int i = 0; i < childCount; i++) {
						drawChild(canvas, getChildAt(i), drawingTime);
					}
				}
			}

			int count = getChildCount();
			// The indicator row is n*iw + sep*(n-1) wide, centred, and offset by scrollX so it
			// stays on screen. Example: 3 pages, 10 px images, sep 10 and width 480 give w = 50
			// and centres at 220, 240 and 260.
			if (currentImg != null && normalImg != null && pressHeight > 0) {
				int w = currentImg.getIntrinsicWidth() * count + sepWidth
						* (count - 1);
				int x = (getMeasuredWidth() - w) / 2
						+ currentImg.getIntrinsicWidth() / 2 + getScrollX();
				int y = getChildAt(currentScreen).getMeasuredHeight() - pressHeight / 2;
				for (int i = 0; i < count; i++) {
					canvas.save();
					canvas.translate(x, y);
					if (i == currentScreen) {
						currentImg.draw(canvas);
					} else {
						normalImg.draw(canvas);
					}
					canvas.restore();
					x += sepWidth + currentImg.getIntrinsicWidth();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public MLauncherAdapter getLauncherAdapter() {
		return adapter;
	}

	/**
	 * Before the first size change this only stores the adapter; onSizeChanged calls it again.
	 * Afterwards it rebuilds every page: 20 items at 8 per page give pages of 8, 8 and 4. At least
	 * one page always exists, even with no items.
	 */
	public void setAdapter(MLauncherAdapter adapter) {
		if (!adapterReady) {
			this.adapter = adapter;
			return;
		}
		this.adapter = adapter;
		this.removeAllViews();
		if (adapter != null) {
			this.adapter.setLauncher(this);
			int ItemCount = adapter.getCount();
			LauncherLayout lastView = new LauncherLayout(context);
			lastView.setGridMetrics(rowsPerPage, columnsPerPage, gridItemWidth, gridItemHeight, horizontalSpacing, verticalSpacing);
			lastView.setClickable(true);
			lastView.setFocusable(true);
			lastView.setOffsets(this.paddingLeft, this.paddingRight);
			for (int k = 0; k < ItemCount; k++) {
				if (k != 0 && k % this.columnsPerPage == 0) {
					this.addView(lastView);
					// layoutChildren runs after the page is attached, once its cells are added.
					lastView.layoutChildren();
					lastView = new LauncherLayout(context);
					lastView.setGridMetrics(rowsPerPage, columnsPerPage, gridItemWidth, gridItemHeight, horizontalSpacing, verticalSpacing);
					lastView.setClickable(true);
					lastView.setFocusable(true);
					lastView.setOffsets(this.paddingLeft, this.paddingRight);
				}
				LauncherCell view = new LauncherCell(this, context);
				view.setCellSize(this.gridItemWidth, this.gridItemHeight);
				view.setKey(adapter.createKey(k));
				// With rowsPerPage 2, even positions get left padding and odd positions get right
				// padding.
				if ((k % this.rowsPerPage) == 0) {
					view.setCellPadding(this.paddingLeft, 0);
				} else {
					view.setCellPadding(0, this.paddingRight);
				}
				View v = adapter.getView(k, null, lastView);
				v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				view.addView(v);
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));

				lastView.addView(view);
			}
			this.addView(lastView);
			lastView.layoutChildren();
			this.requestLayout();
			this.invalidate();
		}
	}

	public void refreshLauncher() {
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LauncherLayout layout = (LauncherLayout) this.getChildAt(i);
			if (layout != null) {
				layout.refreshViews(adapter);
				layout.invalidate();
			}
		}
		this.invalidate();
	}

	public void refreshLauncherAt(int index) {
		int childCount = this.getChildCount();
		if (index < 0 || index >= childCount) {
			return;
		}
		LauncherLayout layout = (LauncherLayout) this.getChildAt(index);
		if (layout != null) {
			layout.refreshViews(adapter);
			layout.invalidate();
		}
		this.invalidate();
	}

	/**
	 * Rebinds the existing view of the first cell whose index matches and whose key matches, where
	 * a null key on either side counts as a match. It stops after that cell.
	 */
	public void refreshChild(int index, String key) {
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LauncherLayout layout = (LauncherLayout) this.getChildAt(i);
			int count = layout.getChildCount();
			for (int k = 0; k < count; k++) {
				LauncherCell cell = (LauncherCell) layout.getChildAt(k);
				// what about same images in the launcher?
				if (cell.getIndex() == index && (cell.getKey() == null || key == null || cell.getKey().equals(key))) {
					View view = cell.getChildAt(0);
					this.adapter.getView(cell.getKey(), view, layout);
					cell.requestLayout();
					this.invalidate();
					layout.invalidate();
					cell.invalidate();
					return;
				}
			}
		}
	}

	/**
	 * Adds a cell only when the adapter has a position for the key and hasChild confirms it.
	 */
	public void addItem(String key) {
		if (adapter == null || adapter.getPosition(key) == POSITION_NONE) {
			return;
		}
		if (!adapter.hasChild(key)) {
			return;

		}
		LauncherLayout layout = this.getCurrentScreenView();
		if (layout == null) {
			return;
		}
		int ViewCount = getChildCount();
		boolean foundPage = false;
		int foundIndex = ViewCount;

		// The current page counts as open whenever its count differs from columnsPerPage.
		// Otherwise the earliest open earlier page is chosen, then the nearest open later page,
		// and failing both a new page is appended.
		if (layout.getChildCount() != this.columnsPerPage) {
			foundPage = true;
			foundIndex = currentScreen;
		} else {
			// search previous pages which has not filled items
			for (int i = 0; i < currentScreen; i++) {
				layout = (LauncherLayout) this.getChildAt(i);
				if (layout.getChildCount() < this.columnsPerPage) {
					foundPage = true;
					foundIndex = i;
					break;
				}
			}

			if (!foundPage) {
				// search next pages which has not filled items
				for (int i = currentScreen + 1; i < ViewCount; i++) {
					layout = (LauncherLayout) this.getChildAt(i);
					if (layout.getChildCount() < this.columnsPerPage) {
						foundPage = true;
						foundIndex = i;
						break;
					}
				}
			}
		}
		if (!foundPage) {
			layout = new LauncherLayout(context);
			layout.setGridMetrics(rowsPerPage, columnsPerPage, gridItemWidth, gridItemHeight, horizontalSpacing, verticalSpacing);
			layout.setClickable(true);
			layout.setFocusable(true);
			layout.setOffsets(this.paddingLeft, this.paddingRight);
			this.addView(layout);
			layout.layoutChildren();
			foundIndex = ViewCount;
			foundPage = true;
		}
		if (!foundPage) {
			return;
		}
		// The launcher snaps to the chosen page unless another snap is still pending.
		if (foundIndex != currentScreen) {
			if (targetScreen == -1) {
				this.snapToScreen(foundIndex);
			}
		}

		int realIndex = adapter.getPosition(key);

		View v = this.getLauncherAdapter().getView(key, null, layout);
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		LauncherCell newCell = new LauncherCell(this, getContext());
		newCell.setCellSize(this.gridItemWidth, this.gridItemHeight);
		newCell.addView(v);
		newCell.setKey(key);
		layout.appendItem(newCell);
		// New cells match the edit-mode look: editable and scaled to 0.9.
		if (this.isEditMode()) {
			newCell.setEditable(true);
			newCell.setScale(0.9f);
		}
		this.invalidate();
		this.requestLayout();
		this.requestFocus();
		this.requestFocusFromTouch();
		layout.invalidate();
		newCell.invalidate();
	}

	/**
	 * Returns the content view of the LauncherCell whose tag equals key, or null.
	 */
	public View findViewByKey(String key) {
		View view = this.findViewWithTag(key);
		if (view != null) {
			if (view instanceof LauncherCell) {
				LauncherCell cell = (LauncherCell) view;
				if (cell.getChildCount() > 0) {
					return cell.getChildAt(0);
				}
			}
		}
		return null;
	}

	@Override
	public void notifyDataSetChanged() {
		// Maps each cell key to its page and slot; when keys repeat, the last cell wins.
		Hashtable<String, int[]> ht = new Hashtable<String, int[]>();
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LauncherLayout layout = (LauncherLayout) this.getChildAt(i);
			int count = layout.getChildCount();
			for (int k = 0; k < count; k++) {
				LauncherCell cell = (LauncherCell) layout.getChildAt(k);
				int[] array = new int[] { i, k };
				ht.put(cell.getKey(), array);
			}
		}
		int itemCount = adapter.getCount();
		// Existing views are rebound only for keys the adapter produces. No cells are added or
		// removed, and cells for other keys are left as they are.
		for (int i = 0; i < itemCount; i++) {
			String key = adapter.createKey(i);
			if (ht.containsKey(key)) {
				int[] array = ht.get(key);
				int pos = array[0];
				LauncherLayout layout = (LauncherLayout) this.getChildAt(pos);
				LauncherCell cell = (LauncherCell) layout.getChildAt(array[1]);
				View v = cell.getChildAt(0);

				adapter.getView(cell.getKey(), v, layout);
			}
		}
		this.invalidate();
	}

	/**
	 * Jumps without animation; indexes at or beyond the page count are ignored.
	 */
	public void setCurrentScreen(int screen) {
		if (screen < getChildCount()) {
			currentScreen = screen;
			this.scrollTo(currentScreen * getWidth(), 0);
			this.invalidate();
		}
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		// Brings a child into view by snapping to its page. Returns true when a snap is started.
		final int screen = indexOfChild(child);
		if (screen != currentScreen || !scroller.isFinished()) {
			snapToScreen(screen);
			return true;
		}
		return false;
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
		// Focus goes to the page being snapped to if there is one, otherwise to the current page.
		int index;
		if (targetScreen != -1) {
			index = targetScreen;
		} else {
			index = currentScreen;
		}
		View targetView = getChildAt(index);
		if (targetView != null) {
			targetView.requestFocus(direction, previouslyFocusedRect);
		}
		return false;
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		// Left or right focus moves past a page edge turn the page.
		if (direction == View.FOCUS_LEFT) {
			if (getCurrentScreen() > 0) {
				snapToScreen(getCurrentScreen() - 1);
				return true;
			}
		} else if (direction == View.FOCUS_RIGHT) {
			if (getCurrentScreen() < getChildCount() - 1) {
				snapToScreen(getCurrentScreen() + 1);
				return true;
			}
		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	@Override
	public void addFocusables(ArrayList<View> views, int direction) {
		// Offers the current page's focusables plus those of the neighbour in the requested
		// direction.
		getChildAt(currentScreen).addFocusables(views, direction);
		if (direction == View.FOCUS_LEFT) {
			if (currentScreen > 0) {
				getChildAt(currentScreen - 1).addFocusables(views, direction);
			}
		} else if (direction == View.FOCUS_RIGHT && currentScreen < getChildCount() - 1) {
			getChildAt(currentScreen + 1).addFocusables(views, direction);
		}
	}

	private OnLaucherItemClickListener itemClickListener;

	public void setOnItemClickListener(OnLaucherItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void stopAllAnimation() {
	}

	public void changeChildInAnimate(int index, String key,
			int animateCategory, long duration, long delay, int flag) {
	}

	public boolean checkInScreen(String key) {
		return false;
	}

	/**
	 * Reports the first cell on the current page that contains the point. The listener gets its
	 * adapter position, content view, view id and key.
	 */
	private void performItemClick(MotionEvent ev) {
		if (itemClickListener == null) {
			return;
		}
		LauncherLayout layout = this.getCurrentScreenView();
		if (layout == null) {
			return;
		}
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LauncherCell cell = (LauncherCell) layout.getChildAt(i);
			boolean flag = cell.containsPoint((int) ev.getX(), (int) ev.getY());
			if (flag) {
				int pos = adapter.getPosition(cell.getKey());
				View view = cell.getChildAt(0);
				itemClickListener.onLaucherItemClick(this, view, pos,
						view.getId(), cell.getKey());
				break;
			}
		}
		return;
	}

	public void setOnEditModeChanged(OnEditModeChangedListener l) {
		this.editModeListener = l;
	}

	// launcher calculate cell width/height by itself
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example with defaults and w=480, h=800, pressHeight 44: width = (480-15)/2 = 232 and
		// height = (800-44-3*15)/4 = 177. The height divides by columnsPerPage/2.
		this.gridItemWidth = (w - (rowsPerPage - 1) * this.verticalSpacing)
				/ rowsPerPage;
		this.gridItemHeight = (h - this.pressHeight - (columnsPerPage / 2 - 1)
				* this.horizontalSpacing)
				/ (columnsPerPage / 2);
		// The first size change marks the launcher ready and builds the pages for an adapter
		// stored earlier.
		if (!this.adapterReady) {
			adapterReady = true;
			if (this.adapter != null) {
				setAdapter(adapter);
			}
		}
	}

	/**
	 * Stays false until the first onSizeChanged, so pages are never built with zero cell sizes.
	 */
	private boolean adapterReady = false;
	private OnLauncherScrollListener scrollListener;

	public void setOnLauncherScrollListener(OnLauncherScrollListener l) {
		this.scrollListener = l;
	}

	public int getGridItemWidth() {
		return gridItemWidth;
	}

	public int getGridItemHeight() {
		return gridItemHeight;
	}

}
