/*
 * A grid cell that wraps one child view and moves its drawing origin to the cell's centre, so the
 * child is laid out, scaled and rotated about the middle. Each draw pass advances an EaseTimer
 * spin-and-grow and an optional Animation whose X translation becomes the draw scale. In edit mode
 * it then draws the delete icon, and it invalidates while anything still runs. Outside edit mode
 * taps go to the launcher as item clicks, and long presses start edit mode when dragging is
 * allowed. In edit mode, a press and release inside the delete icon's area asks the launcher to
 * remove this cell.
 */
package com.ellaza.android.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 此类作为视图装饰元素， <br>
 * 实现了点击监听、长按监听， <br>
 * 由MGridLaucher调用
 * 
 */
public final class LauncherItem extends LinearLayout implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * 用于接收动画变换结果的共享对象， <br>
	 * 在使用前清空
	 */
	private static final Transformation sharedTransform = new Transformation();

	/**
	 * This is the current draw scale, written by the rotator and by the slide animation and
	 * applied about the centred origin.
	 */
	private float scale = 1.0f;
	// 是否可编辑（编辑模式下显示删除图标）
	private boolean editable = false;

	/** Launcher */
	private MGridLauncher launcher;

	/** 所处的位置 */
	private int position;

	/** 滑动动画 */
	private Animation animation;

	/**
	 * 最初的位置
	 */
	private int index;

	// 是否按下了删除图标
	private boolean pressed;

	// 删除图标的触摸区域
	private Rect bounds;

	/**
	 * MLauncher < b>其对应的Key</b><br>用于在Adapter中取得对应的相关项
	 */
	private String key;

	/**
	 * Stored and returned only by setCellKey and getCellKey.
	 */
	private String tag;

	/**
	 * True while the rotator runs; it stops startRotation from restarting the spin.
	 */
	private boolean rotating;

	private EaseTimer rotator;

	public final String getKey() {
		return key;
	}

	int getPosition() {
		return position;
	}

	void setPosition(int nPos) {
		position = nPos;
	}

	String getCellKey() {
		return tag;
	}

	void setCellKey(String strTag) {
		tag = strTag;
	}

	private LauncherItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWillNotDraw(false);

		animation = null;
		scale = 1;

		bounds = new Rect();

		pressed = false;

		rotating = false;
		rotator = null;
	}

	/**
	 * 构造LaucherItem
	 * 
	 * @param launcher
	 *            Item Item的所在的MLauncher类
	 * @param position
	 *            Item在MLauncher中的偏移量
	 * @param key
	 *            Item 在Adapter中对应的key
	 * @param context
	 *            Item
	 */
	public LauncherItem(MGridLauncher launcher, int position, String key,
			Context context) {
		this(context, null);

		this.launcher = launcher;
		this.index = position;
		this.key = key;
		this.position = position;

		// An item is editable only when the launcher has a delete drawable and the adapter allows
		// editing at the starting position. The hit area then takes that drawable's width and
		// height from the top-left corner.
		editable = (this.launcher.getDeleteDrawable() != null && this.launcher
				.getLauncherAdapter().isEditable(position));

		if (editable) {
			Rect drawableBounds = this.launcher.getDeleteDrawable().getBounds();

			bounds.left = 0;
			bounds.top = 0;
			bounds.right = drawableBounds.width();
			bounds.bottom = drawableBounds.height();
		}
	}

	/**
	 * 返回此item在最初的index 用于在MLaucher中进行判断
	 * 
	 * @return
	 */
	final int getIndex() {
		return index;
	}

	/**
	 * 添加子视图并设置点击、长按监听
	 */
	final void attachView(View view) {
		int width = launcher.getItemWidth();
		int height = launcher.getItemHeight();
		// Scrolling by minus half the item size puts content coordinate (0,0) at the cell's
		// centre; onLayout and the canvas transforms in dispatchDraw rely on this.
		super.scrollTo(-width / 2, -height / 2);
		addView(view);

		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		if (!launcher.isEditMode()) {
			launcher.dispatchItemClick(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public final boolean onLongClick(View v) {
		boolean bConsume = false;

		// Returning false leaves the long press unconsumed when dragging is not allowed.
		if (!launcher.canDrag()) {
			return false;
		}

		bConsume = true;

		launcher.beginEditMode(LauncherItem.this);

		return bConsume;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		boolean bConsume = false;

		// In edit mode, a down inside the delete area is intercepted. The child never sees that
		// gesture, and the following events reach onTouchEvent with pressed set.
		if (launcher.isEditMode() && editable) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = false;

				int x = (int) event.getX();
				int y = (int) event.getY();

				if (bounds.contains(x, y)) {
					pressed = true;
					bConsume = true;
					return bConsume;
				}
			}
		}

		bConsume = super.onInterceptTouchEvent(event);

		return bConsume;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean bConsume = true;

		if (pressed) {
			int action = event.getAction();

			// A cancel only drops the press. An up removes the item only if it is still inside the
			// delete area and the launcher allows dragging. Every event is consumed while pressed.
			if (action == MotionEvent.ACTION_CANCEL) {
				pressed = false;
			} else if (action == MotionEvent.ACTION_UP) {
				pressed = false;

				int x = (int) event.getX();
				int y = (int) event.getY();

				if (bounds.contains(x, y)) {
					
             	   if(launcher.canDrag()) 
             	   {
             		 launcher.removeItemView(this);
             	   }
				}
			}
		} else {
			bConsume = super.onTouchEvent(event);
		}

		return bConsume;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();

			// 子视图以原点为中心布局
			child.layout(-childWidth / 2, -childHeight / 2, childWidth / 2,
					childHeight / 2);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
	 */
	@Override
	protected final void dispatchDraw(Canvas canvas) {
		boolean more = false;

		// Rotation starts at 0 on each pass; only a running rotator sets it, truncated to whole
		// degrees.
		int rotation = 0;
		if (rotating && rotator != null) {
			if (!rotator.isFinished()) {
				EaseTimer.AnimValues values = new EaseTimer.AnimValues();
				if (rotator.update(getDrawingTime(), values)) {
					rotation = (int) values.rotation;
					scale = values.scaleValue;
					more = true;
				}
			}

			// Once the timer yields no more frames, the rotator is dropped and scale keeps its
			// last value, which is 1 after startRotation.
			if (!more) {
				rotator = null;
				rotating = false;
			}
		}

		if (animation != null && !animation.hasEnded()) {
			final Transformation transform = sharedTransform;
			transform.clear();

			if (animation.getTransformation(getDrawingTime(), transform)) {
				more = true;

				Matrix matrix = transform.getMatrix();
				final float[] matrixValues = new float[9];
				matrix.getValues(matrixValues);

				// The matrix's X translation is used as the scale, so animateSlide(0, 1) grows the
				// content from nothing to full size over 300 ms.
				scale = matrixValues[Matrix.MTRANS_X];
			}
		}

		// Scale and rotation apply about the centred origin and are restored before the delete
		// icon is drawn, so the icon is neither scaled nor rotated.
		canvas.save();

		canvas.scale(scale, scale);
		canvas.rotate(rotation);

		super.dispatchDraw(canvas);

		canvas.restore();

		boolean drawMark = launcher.isEditMode() && editable;

		if (drawMark && launcher.getDeleteDrawable() != null) {
			Drawable delImage = launcher.getDeleteDrawable();

			int dx = -getWidth() / 2 + delImage.getIntrinsicWidth() / 2;
			int dy = -getHeight() / 2 + delImage.getIntrinsicHeight() / 2;

			canvas.save();
			canvas.translate(dx, dy);

			delImage.draw(canvas);

			canvas.restore();
		}

		// Schedules another pass while the rotator or the animation still produced a frame.
		if (more) {
			invalidate();
		}
	}

	/**
	 * 执行视图滑动动画
	 * 
	 * @param fromX
	 *            起始X坐标
	 * @param toX
	 *            终点X坐标
	 */
	final void animateSlide(float fromX, float toX) {
		animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setDuration(300);
		animation.startNow();
		animation.setInterpolator(new DecelerateInterpolator());
		// Zero sizes are enough here because the translation values are absolute.
		animation.initialize(0, 0, 0, 0);

		invalidate();
	}

	final void startRotation() {
		if (!rotating) {
			rotating = true;

			// The keyframe spins the item from 360 to 0 degrees while scaling it from 0 to 1 over
			// 500 ms; the alpha fade-in runs alongside for 1000 ms.
			EaseTimer.AnimState keyframe = new EaseTimer.AnimState();
			keyframe.angle = 360.0f;
			keyframe.x = 0.0f;
			keyframe.y = 0.0f;
			keyframe.scale = 1.0f;

			rotator = new EaseTimer(keyframe);
			rotator.setDuration(500);
			rotator.reset();

			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setDuration(1000);
			startAnimation(alpha);

			postInvalidate();
		}
	}
}
