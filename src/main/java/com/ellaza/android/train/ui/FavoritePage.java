/*
 * Favorites list page. It reloads the stored favorites with flag 0 into a Vector each time its
 * show animation ends or a page opened from it returns, and a plain two-line adapter shows each
 * item's name and address. Tapping a row sets Configs.isFromFavourite, prepares page 21, hands it
 * the tapped item and slides it in. Going back clears the flag, prepares page 4 and returns there
 * instead of to the page that opened this one.
 */
package com.ellaza.android.train.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.Configs;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.provider.FavoriteProviderUtil;

import java.util.Vector;

/**
 * Page at position 5: the places kept in FavoriteProviderUtil (flag 0, as DetailPage stores them),
 * newest first, each with its name and address; a row opens the detail page 21. Back returns to
 * the list page 4.
 */
public class FavoritePage extends FormPage implements AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * Backs the adapter; it is cleared and refilled on each reload, then notifyDataSetChanged is
	 * called.
	 */
	private Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
	private MyAdapter mAdapter = new MyAdapter();

	public FavoritePage(Context context, View view, ActivityInterface activityInterface) {
		super(context, view, activityInterface, 5);
		mListView = (ListView) view.findViewById(R.id.favorite_nearby_list);
		mListView.setEmptyView(view.findViewById(R.id.text));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onAttachedToWindow(int fromPage, int location) {
		super.onAttachedToWindow(fromPage, location);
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
		// The list is cleared first, so a null result leaves it empty and the list's empty view
		// shows.
		vInfos.clear();
		Vector<ItemInfo> infos = FavoriteProviderUtil.getFavoriteInfos(mContext, 0);
		if (infos != null) {
			vInfos.addAll(infos);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Set before the detail page is prepared and shown; goBack clears it.
		Configs.isFromFavourite = true;
		mActivityInterface.initEachView(21);
		// The position is the adapter's, and it indexes vInfos directly because no header is added
		// to the list.
		mActivityInterface.setDetailItemInfo(vInfos.get(position));
		mActivityInterface.showPage(5, this, 21, -1, MAnimation.push_left_in, MAnimation.push_left_out);
	}

	@Override
	public void goBack() {
		Configs.isFromFavourite = false;
		mActivityInterface.initEachView(4);
		goBack(4);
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
			// Rows have no stable id, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused: only a null convertView inflates the built-in two-line layout, and
			// both texts are reset each time.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(vInfos.get(position).mName);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(vInfos.get(position).mAddress);
			return convertView;
		}
	}
}
