package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * One picture of an ImageBrowser, loaded from its url through ImageTask over the placeholder it
 * is given. The picture is fitted into the view; when zoom is allowed it is drawn zoomHeight tall
 * instead, and the part that overflows the view can be panned and flung. It takes no touches:
 * ImageBrowser hands it the gestures.
 */
public class MImageView extends ImageView implements ImageTask.ImageTaskInterface,
		ImageTaskInterface {

	private ImageTask mImageTask;
	// 网络加载的图片, freed by recycle
	private Drawable mLoaded;
	private boolean isAllowZoom = false;
	private int mZoomHeight;
	private float mScale = 1;
	// Pan from the centred position, within -range .. range on each axis.
	private int mOffsetX, mOffsetY, mRangeX, mRangeY;
	private Scroller mScroller;

	public MImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScroller = new Scroller(context);
	}

	public MImageView(Context context, String url) {
		this(context);
		mImageTask = new ImageTask(this);
		mImageTask.execute(url);
	}

	public void doInit(boolean allowZoom, int zoomHeight) {
		isAllowZoom = allowZoom;
		mZoomHeight = zoomHeight;
		placeImage();
	}

	@Override
	public void finish(Drawable drawable) {
		mLoaded = drawable;
		setImageDrawable(drawable);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		placeImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeImage();
	}

	/**
	 * Scales the picture for the view and centres it.
	 */
	private void placeImage() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		mScale = isAllowZoom ? (float) mZoomHeight / dh : Math.min((float) getWidth() / dw,
				(float) getHeight() / dh);
		mRangeX = Math.max(0, (int) (dw * mScale) - getWidth()) / 2;
		mRangeY = Math.max(0, (int) (dh * mScale) - getHeight()) / 2;
		mOffsetX = 0;
		mOffsetY = 0;
		applyMatrix();
	}

	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(mScale, mScale);
		matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * mScale) / 2 - mOffsetX,
				(getHeight() - drawable.getIntrinsicHeight() * mScale) / 2 - mOffsetY);
		setImageMatrix(matrix);
	}

	/**
	 * Whether the picture can still pan the way a scroll of dx goes (dx above 0: the finger moves
	 * left, showing more of the right side).
	 */
	public boolean checkChildScroll(float dx, float dy) {
		return dx > 0 ? mOffsetX < mRangeX : dx < 0 && mOffsetX > -mRangeX;
	}

	/**
	 * Pans by scroll distances, within the picture.
	 */
	public void doScroll(int dx, int dy) {
		mOffsetX = Math.max(-mRangeX, Math.min(mOffsetX + dx, mRangeX));
		mOffsetY = Math.max(-mRangeY, Math.min(mOffsetY + dy, mRangeY));
		applyMatrix();
	}

	/**
	 * Flings the pan with the finger's velocities.
	 */
	public void doFling(float vx, float vy) {
		mScroller.fling(mOffsetX, mOffsetY, (int) -vx, (int) -vy, -mRangeX, mRangeX, -mRangeY,
				mRangeY);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mOffsetX = mScroller.getCurrX();
			mOffsetY = mScroller.getCurrY();
			applyMatrix();
			postInvalidate();
		}
	}

	/**
	 * Stops the load and frees the loaded picture.
	 */
	@Override
	public void recycle() {
		if (mImageTask != null) {
			mImageTask.cancel(true);
			mImageTask.clean();
		}
		if (mLoaded instanceof BitmapDrawable) {
			setImageDrawable(null);
			((BitmapDrawable) mLoaded).getBitmap().recycle();
		}
		mLoaded = null;
	}
}
