package com.ellaza.android.widget;

/**
 * MSeparatedView的事件监听器.
 */
public interface OnSeparatedListener {
	
	/**
	 * MSeparatedView发生变化时被调用.
	 * 
	 * @param isOpen [in] 是否打开.
	 */
	public void onSeparatedChanged(boolean isOpen);
}
