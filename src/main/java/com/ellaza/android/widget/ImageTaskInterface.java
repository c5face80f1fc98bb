/*
 * Contract for a view that receives a loaded drawable, supplies a context and releases its
 * resources.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface ImageTaskInterface{
	void finish(Drawable drawable);

	Context getContext();

	void recycle();
}
