/*
 * Draws one horizontal indicator line under one child of a linear layout and slides it between
 * children. onLayout sets the line's y and its start x and width under the selected child.
 * setSelection records the new index and starts a MyAnimation from the old start and width to the
 * new ones. dispatchDraw draws the children first, then the line, using the animation's values and
 * invalidating again until the animation stops.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 是一个线性布局,布局内容的box的底部有一条以颜色区分的线
 * 
 */
public class MLinearLayout extends LinearLayout {

	// 底部线条的y位置
	private int lineY = 0;
	// 当前选中的index
	private int selectedIndex = 0;

	// 保存当前显示的位置(x为起点,y为宽度),实现中会动态变化的
	private Point indicatorPos;

	/**
	 * True only from the moment setSelection starts an animation until the dispatchDraw frame in
	 * which the animation no longer yields a value.
	 */
	private boolean isAnimating = false;
	private MyAnimation slideAnimation = null;
	private Paint paint;

	public MLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		super.setWillNotDraw(false);

		paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
	}

	public MLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		final int childCount = getChildCount();
		// indicatorPos stays null until the first layout with children, so nothing is drawn before
		// that.
		if (childCount != 0 && indicatorPos != null) {

			int startIndictorX = indicatorPos.x;
			int finishIndictorX = indicatorPos.y;

			boolean more = false;
			if (isAnimating && slideAnimation != null
					&& !slideAnimation.hasEnded()) {
				MyAnimation.MyAnimaValue next = new MyAnimation.MyAnimaValue();
				// If no value comes back, more stays false and the animation is dropped. The line
				// is then drawn from indicatorPos, which already holds the target.
				if (slideAnimation.getTransformation(getDrawingTime(), next)) {
					startIndictorX = (int) next.valueX;
					finishIndictorX = (int) next.valueY;
					more = true;
				}
			}

			if (!more) {
				isAnimating = false;
				slideAnimation = null;
			}

			// 绘制底部的线条
			canvas.drawLine(startIndictorX, lineY, startIndictorX
					+ finishIndictorX, lineY, paint);

			if (more) {
				invalidate();
			}
		}
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * 根据索引值设置当前选中的下线条的位置
	 * 
	 * @param newIndex
	 */
	public void setSelection(int newIndex) {
		setSelection(newIndex, 350);
	}

	public void setSelection(int newIndex, int duration) {
		// Selecting the current index again, or an index outside the children, is ignored, so no
		// animation restarts.
		if (selectedIndex == newIndex) {
			return;
		}

		final int childCount = getChildCount();
		if (childCount == 0 || newIndex < 0 || newIndex >= childCount) {
			return;
		}

		selectedIndex = newIndex;
		// Before the first layout only the index is stored. onLayout then places the line under
		// that child without animating.
		if (indicatorPos != null) {
			final View child = getChildAt(selectedIndex);
			final int right = child.getMeasuredWidth();
			final int left = child.getLeft();

			// 创建动画对象并执行底部说明线的渐变移动动画
			MyAnimation.MyAnimaParam param = new MyAnimation.MyAnimaParam();

			param.fromX = indicatorPos.x;
			param.toX = left;
			param.fromY = indicatorPos.y;
			param.toY = right;

			slideAnimation = new MyAnimation(param);

			slideAnimation.setDuration(duration);
			slideAnimation.startNow();
			isAnimating = true;
			// 设置当前说明的位置
			indicatorPos.x = left;
			indicatorPos.y = right;
		}

		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		final int childCount = getChildCount();
		if (childCount > 0) {

			if (indicatorPos == null) {
				indicatorPos = new Point();
			}

			if (selectedIndex >= childCount) {
				selectedIndex = 0;
			}

			// 计算底线条的y位置
			lineY = 0;
			// lineY ends up as the largest child bottom; for example, bottoms of 40 and 48 put the
			// line at y = 48.
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				int top = child.getTop();
				int bottom = top + child.getMeasuredHeight();
				lineY = Math.max(lineY, bottom);
			}

			final View child = getChildAt(selectedIndex);
			final int right = child.getMeasuredWidth();
			final int left = child.getLeft();

			// 设置当前说明的位置
			indicatorPos.x = left;
			indicatorPos.y = right;
		}
	}

}
