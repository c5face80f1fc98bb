/*
 * Shows an image, either one obtained through an ImageTask for a URL or one set directly,
 * stretched over the whole view with an optional border. setImageNetURI hands the URL to the task,
 * which calls back finish(). finish stores the drawable, notifies the listener and schedules a
 * redraw. onDraw paints the stored drawable itself, then a border whose look depends on the
 * selected state.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示网络图片的控件
 * 
 * 
 */
public class MNetImageView extends ImageView implements ImageTask.ImageTaskInterface{
	private Drawable mDrawable;
	/**
	 * Read from the isDrawEnge attribute in the application's own namespace and defaults to true;
	 * when it is false, onDraw paints no border.
	 */
	private boolean isDrawEnge = true;
	private boolean isSelected = false;
	private ImageTask mImageTask;
	public MNetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The single task is created with this view as its callback, so loaded images arrive in
		// finish().
		mImageTask = new ImageTask(this);
		setScaleType(ScaleType.FIT_XY);

	    String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
	    if (attrs != null) {
	        isDrawEnge = attrs.getAttributeBooleanValue(namespace, "isDrawEnge", true);
	    }
	}

	public MNetImageView(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public MNetImageView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	/**
	 * 设置网络图片的URL
	 * @param imgUrl 要加载的web图片路径
	 */
	public void setImageNetURI(String imgUrl) {
		// The same task instance is cancelled and then run with the new URL.
		mImageTask.cancel(true);
		mImageTask.execute(imgUrl);
	}

	/**
	 * 设置网络图片，并且图片显示为指定的大小
	 * 
	 * @param imgUrl
	 *            图片路径
	 * @param width
	 *            图片的最终显示的宽
	 * @param height
	 *            图片的最终显示的高
	 */
	public void setImageForCut(String imgUrl, int width, int height) {
		mImageTask.setCutParams(true, width, height);
		setImageNetURI(imgUrl);
	}

	//加载完成
	@Override
	public void finish(Drawable drawable) {
		// A null result is ignored and the previous image stays. The listener hears of success
		// before the redraw is posted.
		if (drawable != null) {
			mDrawable = drawable;
			if(mListener!=null){
				mListener.onImageGetFinished(this);
			}
			postInvalidate();
		}
	}

	public void setImageDrawable(int resid) {
		mDrawable = getResources().getDrawable(resid);
		this.invalidate();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		mDrawable = drawable;
		this.invalidate();
	}

	public Drawable getImageDrawable() {
		// Requires an image to have been set. The caller gets a new drawable made from the shared
		// constant state, not the instance drawn here.
		return mDrawable.getConstantState().newDrawable();
	}

	public OnImageRequestListener mListener;

	public void setOnImageRequestListener(OnImageRequestListener listener) {
		mListener = listener;
	}

	/**
	 * 取消图片加载并清理加载任务
	 */
	public void recycle() {
		mImageTask.cancel(true);
		mImageTask.clean();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mDrawable != null) {
			Rect bounds = new Rect(0, 0, getWidth(), getHeight());
			mDrawable.setBounds(bounds);
			mDrawable.draw(canvas);
			if(isDrawEnge){
				// When selected, the border is an 8 px dark stroke. Otherwise it is a 6 px white
				// stroke with a 2 px grey stroke drawn on top.
				if(isSelected){
					Paint paint = new Paint();
					paint.setStrokeWidth(8);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(0xFF004714);
					Rect rec = new Rect(0, 0, getWidth(), getHeight());
					canvas.drawRect(rec, paint);
				}else{
					Paint paint = new Paint();
					paint.setStrokeWidth(6);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(0xFFFFFFFF);
					Paint strokePaint = new Paint();
					strokePaint.setStrokeWidth(2);
					strokePaint.setStyle(Paint.Style.STROKE);
					strokePaint.setColor(0xFFB9B9B9);
					Rect rec = new Rect(0, 0, getWidth(), getHeight());
					canvas.drawRect(rec, paint);
					canvas.drawRect(rec, strokePaint);
				}
			}
		}
	}
	
	@Override
	public void setSelected(boolean b) {
		// isSelected mirrors the state so onDraw can pick the border without asking the
		// superclass.
		isSelected = b;
		super.setSelected(b);
		invalidate();
	}
}
