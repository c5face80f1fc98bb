/*
 * Callbacks through which a searcher hands ItemInfo result lists back to the main screen.
 */
package com.ellaza.android.train;

import com.ellaza.android.train.common.ItemInfo;

import java.util.Vector;

/*功能：主界面实现的与搜索器的交互接口*/
public interface MainSearcherInterface {
	public void searchNextPageContent(Vector<ItemInfo> vectorList);
	public void searchContent(Vector<ItemInfo> vectorList);
}
