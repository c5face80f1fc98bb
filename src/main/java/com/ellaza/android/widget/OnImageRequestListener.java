package com.ellaza.android.widget;

import android.view.View;

/**
 * 消息请求结束监听器
 */
public interface OnImageRequestListener {

	/**
	 * 获取成功或失败后调用该方法
	 * 
	 * @param imageView imageview
	 */
	void onImageGetFinished(View imageView);
}
