/*
 * Splits the drawing of its single child into an upper and a lower part that slide apart from a
 * horizontal line and back again. startSeparate and closeSeparate create a TranslateAnimation that
 * no view runs, so dispatchDraw polls it each frame and adds its X translation changes to
 * mSlipMoveY. dispatchDraw then draws the child twice, each copy clipped and shifted away from the
 * line. Once the animation has ended, the next frame marks the view open or closed and tells the
 * OnSeparatedListener; when open the child is hidden, and when closed plain drawing resumes.
 * forceOpen sets the open state directly, without animating.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * MSeparatedView用于实现将View分开两半,仅支持一个子节点.
 * 借助TranslateAnimation，用于实现当点击列表项目时,实现组件从中间分开，展开子列表的效果。
 */
public class MSeparatedView extends ViewGroup {

	/** 动画执行的周期. */
	private static final long SCROLL_TIME = 700;

	/** 空的Transformation. */
	private static final Transformation EMPTY_TRANSFORM = new Transformation();

	/** 是否处于分开状态. */
	private boolean isDoSeparate = false;

	/** 是否展开. */
	private boolean isOpen = false;

	/**
	 * Translation read on the previous frame, so that only the change is added to mSlipMoveY.
	 */
	private int mLastX;

	/** 已滑动的距离. */
	private int mSlipMoveY = 0;
	
	/** 动画. */
	private Animation mPanAnimation = null;
	
	/** 中间偏移. */
	private int mSlipOffsetY = 0;
	
	/** 监听打开or关闭. */
	private OnSeparatedListener mListener;

	public MSeparatedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public MSeparatedView(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public MSeparatedView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Each visible child is placed at the top left at its measured size; drawing uses
				// only the first child.
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}
	
	/**
	 * 是否处于分开状态.
	 * @return true 已分开或正在分开; false 未分开.
	 * 
	 */
	public boolean isDoSeparate(){
		return isDoSeparate;
	}
	
	/**
	 * 开始执行分开动画.
	 */
	public void startSeparate(){
		// The line sits at half the height and each part slides half the height, so for a height
		// of 800 each part moves 400 and the upper part leaves the view entirely.
		startSeparate(getHeight() / 2, getHeight() / 2);
	}
	
	/**
	 * 开始执行分开动画.
	 * 
	 * @param separateHeight 滑动的距离.
	 * @param offsetY 居中偏移的距离.
	 */
	public void startSeparate(int separateHeight, int offsetY){
		// A new separation is ignored while an earlier animation is still running.
		if (mPanAnimation == null || mPanAnimation.hasEnded()){
			mPanAnimation = new TranslateAnimation(0, separateHeight, 0, 0);
			mPanAnimation.setDuration(SCROLL_TIME);
			mPanAnimation.startNow();
			mPanAnimation.setInterpolator(new DecelerateInterpolator());
			mPanAnimation.initialize(0, 0, 0, 0);

			mSlipOffsetY = offsetY; 
			mSlipMoveY = mLastX = 0;
			isDoSeparate = true;
			invalidate();
		}
	}
	
	/**
	 * 当收缩列表时,对应的手动启动收缩的动画.
	 * 
	 * @return false收缩(关)的动画不成功; true收缩(关)的动画成功.
	 */
	public boolean closeSeparate(){
		// Runs only when separated and no animation is running. The reverse animation goes from 0
		// to -mSlipMoveY, so the total falls back to 0, after which dispatchDraw reports closed.
		// The child is made visible first because an opened view hides it. Any exception, such as
		// one from a missing child, makes the call return false.
		if (isDoSeparate && (mPanAnimation == null || mPanAnimation.hasEnded())){
			try {
				getChildAt(0).setVisibility(View.VISIBLE);
				mPanAnimation = new TranslateAnimation(0, -mSlipMoveY, 0, 0);
				mPanAnimation.setDuration(SCROLL_TIME);
				mPanAnimation.startNow();
				mPanAnimation.setInterpolator(new DecelerateInterpolator());
				mPanAnimation.initialize(0, 0, 0, 0);
				
				mLastX = 0;
				invalidate();
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * 设定动画监听.
	 * 
	 * @param listener 参数.
	 */
	public void setOnSeparatedListener(OnSeparatedListener listener){
		mListener = listener;
	}
	
	/**
	 * 强行弹到指定的高度打开、不进行动画.
	 * 
	 * @param slipHeihgt 滑动的距离.
	 * @param offsetY 居中的偏移量.
	 */
	public void forceOpen(int slipHeihgt, int offsetY){
		isDoSeparate = true;
		// The child is hidden at once, as dispatchDraw does after an animated opening ends.
		getChildAt(0).setVisibility(View.GONE);
		
		mLastX = 0;
		mSlipOffsetY = offsetY; 
		mSlipMoveY = slipHeihgt;
		isOpen = true;
		// Here the listener hears of the open state immediately, rather than from dispatchDraw.
		if (mListener != null)
			mListener.onSeparatedChanged(isOpen);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (isDoSeparate){
			int count = getChildCount();
			if (count <= 0)
				return;
			
			boolean bInvalidateAgain = false;
			
			if (mPanAnimation != null && !mPanAnimation.hasEnded()) {
				Transformation t = EMPTY_TRANSFORM;
				t.clear();
				if (mPanAnimation.getTransformation(getDrawingTime(), t)){
					float[] values = new float[9];
					t.getMatrix().getValues(values);
					// 动画沿X方向平移, 取其平移量作为上下分开的距离
					int moveY = (int) values[2] - mLastX;
					mLastX = (int) values[2];
					mSlipMoveY += moveY; 
					bInvalidateAgain = true;
				}
			} else if (mSlipMoveY != 0 && !isOpen){
				isOpen = true;
				if (mListener != null)
					mListener.onSeparatedChanged(isOpen);
			} else if (mSlipMoveY == 0 && isOpen) {
				isOpen = false;
				isDoSeparate = false;
				if (mListener != null)
					mListener.onSeparatedChanged(isOpen);
			}
			View child = getChildAt(0);
			// The upper copy is clipped above the line minus the slide and shifted up by the
			// slide. With an offset of 400 and a slide of 100, it shows the child's content from
			// 100 to 400 in the range 0 to 300.
			int leavTop = mSlipOffsetY - mSlipMoveY;
			canvas.save();
			Rect rect = new Rect(0, 0, getWidth(), leavTop);
			canvas.clipRect(rect);
			canvas.translate(0, -mSlipMoveY);
			drawChild(canvas, child, getDrawingTime());
			canvas.restore();
			
			// The lower copy starts at the line plus the slide and moves down by it, so the
			// child's content from the line downward starts at the clip's top edge.
			leavTop = mSlipOffsetY + mSlipMoveY;
			rect = new Rect(0, leavTop, getWidth(), getHeight());
			canvas.save();
			canvas.clipRect(rect);
			canvas.translate(0, mSlipMoveY);
			drawChild(canvas, child, getDrawingTime());
			canvas.restore();
			
			if (bInvalidateAgain) {
				invalidate();
			} else if (isOpen){
				// Once the view is fully open and no frame is pending, the child is hidden;
				// closeSeparate makes it visible again.
				child.setVisibility(View.GONE);
			}
		} else {
			super.dispatchDraw(canvas);
		}
	}
}
