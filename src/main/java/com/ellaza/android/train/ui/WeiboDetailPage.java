/*
 * Shows one item's details once the page's animation has finished, reading the item from the
 * activity interface at that point rather than when the page is built. The constructor binds the
 * views and makes the name clickable. onAnimationEnd fills the views, and onClick and goBack move
 * to other pages by number through the activity interface. onDestroy frees both images and the
 * cache they share.
 */
package com.ellaza.android.train.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.common.ImageCache;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.tools.Tools;

/**
 * Page at position 19: one weibo item, the ItemInfo DetailListPage hands over with setItemInfo
 * (writer's icon "image", publishTime, snippet, largePic, profile; the writer's name is the
 * title). The name opens the writer's profile in the browser page.
 */
public class WeiboDetailPage extends FormPage {

	private MyImageView img_title_icon, img_content_icon;
	private TextView tv_name, tv_time, tv_snippet;
	private ImageCache mImageCache;
	private ItemInfo mItemInfo;

	public WeiboDetailPage(Context context, View view, ActivityInterface activityInterface) {
		super(context, view, activityInterface, 19);
		// Starts at -1, the value for which goBack does nothing; any other value lets goBack leave
		// the page.
		mFromFlag = -1;
		// One cache per page, shared by both image views and freed in onDestroy.
		mImageCache = new ImageCache(context);
		img_title_icon = (MyImageView) view.findViewById(R.id.img_title_icon);
		img_content_icon = (MyImageView) view.findViewById(R.id.img_content_icon);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setOnClickListener(this);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_snippet = (TextView) view.findViewById(R.id.tv_snippet);
	}

	@Override
	public void onAttachedToWindow(int fromPage, int location) {
		super.onAttachedToWindow(fromPage, location);
		mTitleBar.setFromViewFlag(fromPage, location);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Read again at each animation end, so a newly handed item replaces the earlier one.
		mItemInfo = mActivityInterface.getItemInfo();
		// With no item, the views keep whatever they showed before, and onClick opens nothing.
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
			// GONE rather than INVISIBLE, so the layout closes the gap and an earlier item's
			// picture is not left on screen.
			img_content_icon.setVisibility(View.GONE);
		}
	}

	@Override
	public void goBack() {
		if (mFromFlag == 4003) {
			// came from the map of places, opened from the list: back to the map, as DetailPage does
			mActivityInterface.initEachView(2001);
			// Both target views are set up before the map transition that shows them; removeLater
			// then drops this page.
			mActivityInterface.initEachView(4);
			mActivityInterface.showAboutMapPrevious(19, this, 2001, MAnimation.map_out, 1, 4, true);
			removeLater();
		} else if (mFromFlag != -1) {
			super.goBack();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_name) {
			if (mItemInfo != null && !Tools.isNull(mItemInfo.getString("profile"))) {
				// The URL is set before page 11 is built and shown.
				mActivityInterface.setURL(mItemInfo.getString("profile"));
				mActivityInterface.initEachView(11);
				mActivityInterface.showPage(19, this, 11, 0, MAnimation.push_left_in, MAnimation.push_left_out);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onDestroy() {
		img_title_icon.recycle();
		img_content_icon.recycle();
		mImageCache.recycle();
	}
}
