package com.ellaza.android.train.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.TitleBar;
import com.ellaza.android.train.common.ImageCache;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.tools.Tools;

/**
 * Page at position 19: one weibo item, the ItemInfo DetailListPage hands over with setItemInfo
 * (writer's icon "image", publishTime, snippet, largePic, profile; the writer's name is the
 * title). The name opens the writer's profile in the browser page.
 */
public class WeiboDetailPage extends BasePage implements View.OnClickListener {

	private ActivityInterface mActivityInterface;
	private TitleBar mTitleBar;
	private int mFromFlag = -1;
	private MyImageView img_title_icon, img_content_icon;
	private TextView tv_name, tv_time, tv_snippet;
	private ImageCache mImageCache;
	private ItemInfo mItemInfo;

	/**
	 * Message 0 removes page 19.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					mActivityInterface.removeEachView(19);
					break;
				default:
					break;
			}
		}

	};

	public WeiboDetailPage(Context context, View view, ActivityInterface activityInterface) {
		mActivityInterface = activityInterface;
		mTitleBar = new TitleBar(context, view, this, activityInterface);
		mImageCache = new ImageCache(context);
		ImageView btn_home = (ImageView) view.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		img_title_icon = (MyImageView) view.findViewById(R.id.img_title_icon);
		img_content_icon = (MyImageView) view.findViewById(R.id.img_content_icon);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setOnClickListener(this);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_snippet = (TextView) view.findViewById(R.id.tv_snippet);
	}

	@Override
	public void onAttachedToWindow(int fromPage, int location) {
		mHandler.removeMessages(0);
		mFromFlag = fromPage;
		mTitleBar.setFromViewFlag(fromPage, location);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mItemInfo = mActivityInterface.getItemInfo();
		if (mItemInfo == null) {
			return;
		}
		tv_name.setText(mItemInfo.mName);
		tv_time.setText(mItemInfo.getString("publishTime"));
		tv_snippet.setText(mItemInfo.getString("snippet"));
		String icon = mItemInfo.getString("image");
		if (!Tools.isNull(icon)) {
			img_title_icon.setImageCache(mImageCache, icon);
			mImageCache.setDrawableCache(icon, img_title_icon);
		}
		String largePic = mItemInfo.getString("largePic");
		if (!Tools.isNull(largePic)) {
			img_content_icon.setVisibility(View.VISIBLE);
			img_content_icon.setImageCache(mImageCache, largePic);
			mImageCache.setDrawableCache(largePic, img_content_icon);
		} else {
			img_content_icon.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return true;
	}

	@Override
	public void goBack() {
		if (mFromFlag != -1) {
			mActivityInterface.showPrevious(19, this, mFromFlag, MAnimation.push_right_in, MAnimation.push_right_out);
			mHandler.sendEmptyMessageDelayed(0, 400);
		}
	}

	@Override
	public int getMyViewPosition() {
		return 19;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_home:
				goBack();
				break;
			case R.id.tv_name:
				if (mItemInfo != null && !Tools.isNull(mItemInfo.getString("profile"))) {
					mActivityInterface.setURL(mItemInfo.getString("profile"));
					mActivityInterface.initEachView(11);
					mActivityInterface.showPage(19, this, 11, 0, MAnimation.push_left_in, MAnimation.push_left_out);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		img_title_icon.recycle();
		img_content_icon.recycle();
		mImageCache.recycle();
	}
}
