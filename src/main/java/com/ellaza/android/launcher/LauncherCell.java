package com.ellaza.android.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * One slot of an MLauncher page. It holds the adapter's view for its key, inset horizontally by
 * the page offsets and drawn at a scale about its centre. While editing, the launcher's delete
 * image sits on its top-left corner. It takes no touches: MLauncher hit-tests cells by position.
 */
final class LauncherCell extends ViewGroup {

	private final MLauncher launcher;
	private String key;
	private int cellWidth;
	private int cellHeight;
	private int offsetLeft = 0;
	private int offsetRight = 0;
	private boolean editing = false;
	private float scale = 1.0f;
	private EaseTimer scaler;

	LauncherCell(MLauncher launcher, Context context) {
		super(context);
		this.launcher = launcher;
		setWillNotDraw(false);
	}

	void setKey(String key) {
		this.key = key;
		// MLauncher.findViewByKey looks cells up by this tag.
		setTag(key);
	}

	String getKey() {
		return key;
	}

	/**
	 * The adapter position of this cell's key.
	 */
	int getIndex() {
		return launcher.getLauncherAdapter().getPosition(key);
	}

	int getPosition() {
		return getIndex();
	}

	void setCellSize(int width, int height) {
		cellWidth = width;
		cellHeight = height;
	}

	/**
	 * LauncherLayout has no layout pass of its own, so the cell measures itself here, once its
	 * LayoutParams hold the cell size.
	 */
	void applyWidthSpec(int parentWidthMeasureSpec) {
		LayoutParams p = getLayoutParams();
		measure(getChildMeasureSpec(parentWidthMeasureSpec, 0, p.width),
				MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY));
	}

	void setCellPadding(int left, int right) {
		setOffset(left, right);
	}

	/**
	 * Insets the content by left and right. Cells are placed by layout() calls from their page, so
	 * the content is laid out again here at once.
	 */
	void setOffset(int left, int right) {
		offsetLeft = left;
		offsetRight = right;
		layoutContent(getWidth(), getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(cellWidth, widthMeasureSpec),
				resolveSize(cellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutContent(r - l, b - t);
	}

	private void layoutContent(int width, int height) {
		int contentWidth = Math.max(0, width - offsetLeft - offsetRight);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(offsetLeft, 0, offsetLeft + contentWidth, height);
		}
	}

	/**
	 * x and y are in page coordinates.
	 */
	boolean containsPoint(int x, int y) {
		return x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
	}

	/**
	 * True when the point, in page coordinates, falls on the delete image this cell shows.
	 */
	boolean hitsRemoveButton(int x, int y) {
		Drawable delImage = launcher.getDelImage();
		if (delImage == null || !isDeletable()) {
			return false;
		}
		int dx = x - getLeft();
		int dy = y - getTop();
		return dx >= 0 && dx < delImage.getIntrinsicWidth() && dy >= 0
				&& dy < delImage.getIntrinsicHeight();
	}

	private boolean isDeletable() {
		return editing && launcher.getLauncherAdapter().isEditable(getIndex());
	}

	void setEditing(boolean editing) {
		this.editing = editing;
		invalidate();
	}

	/**
	 * Cells made while the launcher is in edit mode join it with this call.
	 */
	void setEditable(boolean editable) {
		setEditing(editable);
	}

	void setScale(float scale) {
		scaler = null;
		this.scale = scale;
		invalidate();
	}

	void animateScale(float from, float to) {
		EaseTimer.AnimState keyframe = new EaseTimer.AnimState();
		keyframe.angle = from;
		keyframe.x = to;
		scaler = new EaseTimer(keyframe);
		scaler.setDuration(300);
		scaler.reset();
		scale = from;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		boolean more = false;
		if (scaler != null) {
			// The timer's angle-to-x pair carries the scale.
			EaseTimer.AnimValues values = new EaseTimer.AnimValues();
			more = scaler.update(getDrawingTime(), values);
			if (more) {
				scale = values.rotation;
			} else {
				scaler = null;
			}
		}

		canvas.save();
		canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		super.dispatchDraw(canvas);
		canvas.restore();

		Drawable delImage = launcher.getDelImage();
		if (delImage != null && isDeletable()) {
			// The image's bounds are centred on the origin (MLauncher.boundCenter).
			canvas.save();
			canvas.translate(delImage.getIntrinsicWidth() / 2, delImage.getIntrinsicHeight() / 2);
			delImage.draw(canvas);
			canvas.restore();
		}

		if (more) {
			invalidate();
		}
	}
}
