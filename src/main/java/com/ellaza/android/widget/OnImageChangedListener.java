package com.ellaza.android.widget;

/**
 * 此监听器提供当前图片发生变化后, 或者当前图片被点击后发起回调链.
 */
public interface OnImageChangedListener {

	/**
	 * 当前图片发生变化后被调用
	 * 
	 * @param imageBrowser
	 * @param position
	 * @param size
	 */
	public void onImageChanged(ImageBrowser imageBrowser, int position, int size);
	
	/**
	 * image被点击后被调用
	 * 
	 * @param imageBrowser
	 * @param position
	 */
	public void onImageClicked(ImageBrowser imageBrowser, int position);

}
