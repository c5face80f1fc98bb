/*
 * Horizontal scroll view that lets its content take its full height and, on each draw, reports its
 * scroll position to an IOnScrollListener as a code. setDataSize must be called with the item
 * count, because a count of five or fewer overrides the position with code 3.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.ellaza.android.train.IOnScrollListener;

/**
 * @description 横向GridView，滑动监听，可自定义里面内容
 * 
 */
public class CustomHorizontalGridView extends HorizontalScrollView{
	private IOnScrollListener ionScrollListener;
	// 0 滑动到最左边, 1不能滑动到最左也不能滑动到最右, 2滑动到最右边, 3数据个数不超过5个
	private int code = -1;
	// 数据个数
	private int size = -1;
	
	public CustomHorizontalGridView(Context context) {
		super(context);
	}
	
	public CustomHorizontalGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度按内容展开
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	public void setOnScrollListener(IOnScrollListener ionScrollListener) {
		this.ionScrollListener = ionScrollListener;
	}

	/**
	 * 根据滚动位置通知滑动状态
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		code = -1;
		if (getScrollX() == 0) {// 最左边
			code = 0;
		} else if (getScrollX() + getWidth() < computeHorizontalScrollRange()) {// 左右都能滑动
			code = 1;
		} else if (getScrollX() + getWidth() >= computeHorizontalScrollRange()) {// 最右边
			code = 2;
		}
		// size starts at -1, so until setDataSize is called this branch also applies and code 3 is
		// reported.
		if(size <= 5){// 数据个数小于等于5个
			code = 3;
		}
		// The listener is called on every draw, not only when the code changes.
		if(null != ionScrollListener && code != -1){
			ionScrollListener.change(code);
			code = -1;
		}
		super.onDraw(canvas);
	}
	
	/**
	 * 设置数据个数
	 * @param size
	 */
	public void setDataSize(int size){
		this.size = size;
	}
}
