package com.ellaza.android.train.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.TitleBar;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.provider.FavoriteProviderUtil;

import java.util.Vector;

/**
 * Page at position 5: the places kept in FavoriteProviderUtil (flag 0, as DetailPage stores them),
 * newest first, each with its name and address; a row opens the detail page 21. Back returns to
 * the list page 4.
 */
public class FavoritePage extends BasePage implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private ActivityInterface mActivityInterface;
	private TitleBar mTitleBar;
	private ListView mListView;
	private Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
	private MyAdapter mAdapter = new MyAdapter();

	/**
	 * Message 0 removes page 5.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					mActivityInterface.removeEachView(5);
					break;
				default:
					break;
			}
		}

	};

	public FavoritePage(Context context, View view, ActivityInterface activityInterface) {
		mContext = context;
		mActivityInterface = activityInterface;
		mTitleBar = new TitleBar(context, view, this, activityInterface);
		ImageView btn_home = (ImageView) view.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		mListView = (ListView) view.findViewById(R.id.favorite_nearby_list);
		mListView.setEmptyView(view.findViewById(R.id.text));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onAttachedToWindow(int fromPage, int location) {
		mHandler.removeMessages(0);
		mTitleBar.setFromViewFlag(fromPage, location);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		showFavorites();
	}

	/** Back from a page opened here: the detail page may have taken the place out. */
	@Override
	public void onPreviousAnimationEnd(Animation animation, int position) {
		showFavorites();
	}

	private void showFavorites() {
		vInfos.clear();
		Vector<ItemInfo> infos = FavoriteProviderUtil.getFavoriteInfos(mContext, 0);
		if (infos != null) {
			vInfos.addAll(infos);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Configs.isFromFavourite = true;
		mActivityInterface.initEachView(21);
		mActivityInterface.setDetailItemInfo(vInfos.get(position));
		mActivityInterface.showPage(5, this, 21, -1, MAnimation.push_left_in, MAnimation.push_left_out);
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
		Configs.isFromFavourite = false;
		mActivityInterface.initEachView(4);
		mActivityInterface.showPrevious(5, this, 4, MAnimation.push_right_in, MAnimation.push_right_out);
		mHandler.sendEmptyMessageDelayed(0, 400);
	}

	@Override
	public int getMyViewPosition() {
		return 5;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_home) {
			goBack();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return vInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(vInfos.get(position).mName);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(vInfos.get(position).mAddress);
			return convertView;
		}
	}
}
