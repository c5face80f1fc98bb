package com.ellaza.android.train.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.TitleBar;
import com.ellaza.android.train.common.SearchResult;
import com.ellaza.android.train.common.Searcher;

/**
 * A plain page on the pattern of StrategyPage: a layout with the title bar, whose home button and
 * the back key return to the page that opened it; the page is removed 400 ms later, as BrowserPage
 * does, unless it is shown again before. What the page sends through its Searcher is confirmed
 * with a toast and the page goes back; a failure is told with a toast and the page stays.
 */
abstract class FormPage extends BasePage implements View.OnClickListener, Searcher.OnSearchListener {

	protected Context mContext;
	protected ActivityInterface mActivityInterface;
	protected TitleBar mTitleBar;
	private int mPosition;
	protected int mFromFlag = 0;

	/**
	 * Message 0 removes this page.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mActivityInterface.removeEachView(mPosition);
			}
		}
	};

	FormPage(Context context, View view, ActivityInterface activityInterface, int position) {
		this.mContext = context;
		this.mActivityInterface = activityInterface;
		// set first: TitleBar builds the title for this position
		this.mPosition = position;
		mTitleBar = new TitleBar(context, view, this, activityInterface);
		view.findViewById(R.id.btn_home).setOnClickListener(this);
	}

	@Override
	public void onAttachedToWindow(int fromPage, int location) {
		mHandler.removeMessages(0);
		mFromFlag = fromPage;
	}

	@Override
	public void goBack() {
		goBack(mFromFlag);
	}

	/** Returns to page index. */
	protected void goBack(int index) {
		mActivityInterface.showPrevious(mPosition, this, index, MAnimation.push_right_in, MAnimation.push_right_out);
		removeLater();
	}

	/** Removes this page 400 ms from now, unless it is shown again before. */
	protected void removeLater() {
		mHandler.sendEmptyMessageDelayed(0, 400L);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return true;
	}

	@Override
	public int getMyViewPosition() {
		return mPosition;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_home) {
			goBack();
		}
	}

	@Override
	public void onSearchResponse(SearchResult sr, int searchKey) {
		Toast.makeText(mContext, mContext.getString(R.string.text_submit_success), Toast.LENGTH_SHORT).show();
		goBack();
	}

	@Override
	public void onSearchFail(SearchResult sr, int searchKey, boolean mNetState) {
		Toast.makeText(mContext, mContext.getString(R.string.text_submit_fail), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSearchCancel(boolean isCanceled) {
	}
}
