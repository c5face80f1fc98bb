/*
 * Builds and refreshes the app's title bar: it looks up the bar's views once in the constructor,
 * then redraws icon, text, gravity and the right-hand buttons from a switch on the host's current
 * view position. The inner switches use mFromViewFlag and mPosition, which callers set through the
 * setFromViewFlag overloads. Channel titles come from mActivityInterface. Their remote icons load
 * through mImageCache, so setImageCache must be called before icons can appear. Clicks on the map
 * button and the right-hand area are passed on to mLayoutInterface.onTitleBarClick.
 */
package com.ellaza.android.train;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.train.common.ImageCache;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.tools.Tools;
import com.ellaza.android.train.ui.MyImageView;

/* 
 * 标题栏的显示和点击事件
 * */
public class TitleBar implements View.OnClickListener{
	private Context mContext;
	private LayoutInterface mLayoutInterface;
	private ActivityInterface mActivityInterface;
	
	private View titleBarView;
	private ImageView btn_home;
	private ImageView iv_home_temp;
	private MyImageView title_icon;
	private TextView title_text;
	private View title_right;
	private ImageView btn_showmap;
	private ImageCache mImageCache;
	/**
	 * Both start at -1 until a setFromViewFlag overload runs; inside setTitle, -1 is a real case
	 * for the map views (2001/2002).
	 */
	private int mFromViewFlag = -1;
	private int mPosition = -1;
	
	/**
	 * The layout interface must be non-null here, because setTitle at the end already reads its
	 * view position to draw the first title.
	 */
	public TitleBar(Context context, View rootView, LayoutInterface layoutInterface,ActivityInterface activityInterface){
		mContext = context;
		mLayoutInterface = layoutInterface;
		mActivityInterface = activityInterface;
		titleBarView = rootView.findViewById(R.id.titlebar);
		btn_home = (ImageView)rootView.findViewById(R.id.btn_home);
		iv_home_temp = (ImageView)rootView.findViewById(R.id.iv_home_temp);
		title_icon = (MyImageView)rootView.findViewById(R.id.title_icon);
		// Measuring with 0 specs means UNSPECIFIED mode, so the icon takes its natural size. Those
		// numbers are then fixed as explicit LinearLayout params.
		title_icon.measure(0, 0);
		title_icon.setLayoutParams(new LinearLayout.LayoutParams(title_icon.getMeasuredWidth(), title_icon.getMeasuredHeight()));
		title_text = (TextView)rootView.findViewById(R.id.title_text);
		title_right = rootView.findViewById(R.id.title_right);
		title_right.setOnClickListener(this);
		btn_showmap = (ImageView)rootView.findViewById(R.id.btn_showmap);
		btn_showmap.setOnClickListener(this);
		setTitle();
	}

	public View getTitleRight() {
		return title_right;
	}
	
	public View getShowMap(){
		return btn_showmap;
	}
	
	public void setImageCache(ImageCache imageCache){
		mImageCache = imageCache;
	}
	
	public void setTitle(String title){
		title_text.setText(title);
	}
	
	/**
	 * Redraws only when the flag actually changes; setting the same flag twice is a no-op.
	 */
	public void setFromViewFlag(int flag){
		if(mFromViewFlag != flag){
			mFromViewFlag = flag;
			setTitle();
		}
	}
	
	/**
	 * Always redraws, even when flag and position are unchanged, so a new position alone takes
	 * effect.
	 */
	public void setFromViewFlag(int flag, int position){
		mFromViewFlag = flag;
		mPosition = position;
		setTitle();
	}
	
	/**
	 * A null or empty url keeps the default channel icon. Otherwise that icon shows as a
	 * placeholder while the url is tagged on the view and requested from the cache. mImageCache is
	 * used without a null check on this path.
	 */
	public void setImageAndTitle(String url, String titile){
		if(url == null || url.equalsIgnoreCase("")){
			title_icon.setImageResource(R.drawable.ic_title_channel_normal);
		} else {
			title_icon.setImageResource(R.drawable.ic_title_channel_normal);
			title_icon.setTag(url);
			title_icon.setImageCache(mImageCache, url);
			mImageCache.setDrawableCache(url, title_icon);
		}
		title_text.setText(titile);
	}
	
	/**
	 * A null drawable leaves the current icon in place but still replaces the text.
	 */
	public void setDrawableAndTitle(Drawable drawable, String title){
		if(drawable != null){
			title_icon.setImageDrawable(drawable);
		}
		title_text.setText(title);
	}
	
	public void setImageAndTitle(int resourceId, String titile){
		title_icon.setImageResource(resourceId);
		title_text.setText(titile);
	}
	
	/**
	 * Only title_right visibility and the map button image are reset first. Anything else a case
	 * changes stays for later calls, such as hidden icons, centred gravity, disabled buttons or
	 * backgrounds. Positions without a case keep whatever was shown before.
	 */
	private void setTitle(){
		title_right.setVisibility(View.GONE);
		btn_showmap.setImageResource(R.drawable.ic_show_map);
		switch (mLayoutInterface.getMyViewPosition()) {
        case 4:
            title_icon.setVisibility(View.GONE);
            title_right.setVisibility(View.VISIBLE);
            title_text.setText("周边火车票代售点");
            title_text.setGravity(android.view.Gravity.CENTER);
            btn_home.setBackgroundResource(R.drawable.btn_calendar);
            btn_showmap.setImageResource(R.drawable.btn_map);
            break;
        case 5:
            title_text.setText("我的收藏");
            title_icon.setImageResource(R.drawable.ic_title_favourite);
            title_right.setVisibility(View.GONE);
            break;
		case 6:
			title_text.setText("周边搜索");
			title_icon.setImageResource(R.drawable.icon_surround_search);
			break;
		case 8:
			title_text.setText("意见反馈");
			title_icon.setImageResource(R.drawable.icon_title_suggest);
			btn_showmap.setEnabled(false);
			title_right.setVisibility(View.VISIBLE);
			title_right.setEnabled(false);
			break;
		case 9:
			title_text.setText("关于");
			title_icon.setImageResource(R.drawable.ic_title_about);
			break;
		case 11:
			// For position 11, the title depends on which view the user came from. Flags with no
			// case leave the text and icon unchanged.
			switch (mFromViewFlag) {
			case 5:
				title_icon.setImageResource(R.drawable.ic_title_favourite);
				title_text.setText("我的收藏");
				break;
			case 9:
				title_text.setText("关于");
				title_icon.setImageResource(R.drawable.ic_title_about);
				break;
			case 19:
			case 21:
				// A global flag chooses between the favourites title and the current channel's own
				// name and icon.
				if(Configs.isFromFavourite){
					title_icon.setImageResource(R.drawable.ic_title_favourite);
					title_text.setText("我的收藏");
				} else {
					ItemInfo channelItemInfo = null;
					// When this config is set, the channel comes from getNeedAddChannel instead of
					// the current channel.
					if(Configs.APPCENTER_TO_LIST){
						channelItemInfo = mActivityInterface.getNeedAddChannel();
					}else{
						channelItemInfo = mActivityInterface.getCurChannel();
					}
					if(channelItemInfo != null){
						title_text.setText(channelItemInfo.mName);
						// The icon url is read under key "titleicon". getString returns "" when
						// the key is missing, so the load runs only when a cache exists and the
						// url is non-empty.
						if(mImageCache != null){
							String url = channelItemInfo.getString("titleicon");
							if(!Tools.isNull(url)){
								title_icon.setTag(url);
								title_icon.setImageCache(mImageCache, url);
								mImageCache.setDrawableCache(url, title_icon);
							}
						}
					}
				}
				break;
			}
			break;
		case 15:
			title_text.setText("分享");
			title_icon.setImageResource(R.drawable.ic_share_title_bg);
			break;
		case 17:
			title_text.setText(mContext.getString(R.string.title_commercial));
			title_icon.setImageResource(R.drawable.ic_error_bg);
			break;
		case 19:
			// Flags 4 and 4003 both show the channel title. Flag 20 shows the item name with no
			// icon, and any other flag leaves the bar unchanged.
			if(mFromViewFlag == 4 || mFromViewFlag == 4003){
				ItemInfo channelItemInfo = null;
				if(Configs.APPCENTER_TO_LIST){
					channelItemInfo = mActivityInterface.getNeedAddChannel();
				}else{
					channelItemInfo = mActivityInterface.getCurChannel();
				}
				if(channelItemInfo != null){
					title_text.setText(channelItemInfo.mName);
					if(mImageCache != null){
						String url = channelItemInfo.getString("titleicon");
						if(!Tools.isNull(url)){
							title_icon.setTag(url);
							title_icon.setImageCache(mImageCache, url);
							mImageCache.setDrawableCache(url, title_icon);
						}
					}
				}
			}else if(mFromViewFlag == 20){
				title_text.setText(mActivityInterface.getItemInfo().mName);
				title_icon.setVisibility(View.GONE);
			}
			break;
		case 20:
			// Detail view: a different bar background and back button, centred text, the item name
			// when it is non-empty, and no icon or right button.
			titleBarView.setBackgroundResource(R.drawable.ll_detail_change_title_bg);
			btn_home.setBackgroundResource(R.drawable.bg__detail_change_title_back_selector);
			iv_home_temp.setVisibility(View.VISIBLE);
			title_text.setGravity(android.view.Gravity.CENTER);
			ItemInfo detailItemInfo = mActivityInterface.getDetailItemInfo();
			if(detailItemInfo != null){
				if(!Tools.isNull(detailItemInfo.mName)){
					title_text.setText(detailItemInfo.mName);
				}
			}
			title_icon.setVisibility(View.GONE);
			title_right.setVisibility(View.INVISIBLE);
			break;
        case 23:
            title_icon.setVisibility(View.GONE);
            title_right.setVisibility(View.INVISIBLE);
            // Position 1 and position 2 give the two account titles; any other value, including
            // the initial -1, gives the centred settings title.
            if (mPosition == 1) {
                title_text.setText("图吧账号注册");
            } else if (mPosition == 2){
                title_text.setText("图吧账号登录");
            }else {
                title_text.setGravity(android.view.Gravity.CENTER);
                title_text.setText("更多设置");
            }
            break;
        case 24:
            title_right.setVisibility(View.INVISIBLE);
            title_icon.setVisibility(View.GONE);
            title_text.setText("购票攻略");
            title_text.setGravity(android.view.Gravity.CENTER);
            break;
        case 2000:
            title_right.setVisibility(View.VISIBLE);
            title_text.setText("去别的地方");
            title_text.setGravity(android.view.Gravity.CENTER);
            btn_showmap.setImageResource(R.drawable.btn_map_loc_ok);
            // The whole bar gets this listener here, but onClick forwards only the map button and
            // right-area ids, so a tap on the bar itself goes nowhere.
            titleBarView.setOnClickListener(this);
            title_icon.setVisibility(View.GONE);
            break;
		case 2001:
		case 2002:
			title_text.setText("浏览地图");
			titleBarView.setVisibility(View.VISIBLE);
			title_right.setVisibility(View.VISIBLE);
			btn_showmap.setImageResource(R.drawable.btn_show_map_list);
			switch (mFromViewFlag) {
			// -1 is the untouched default flag. It shows the nearby-search icon and the keyword
			// from the activity.
			case -1:
				title_icon.setImageResource(R.drawable.icon_surround_search);
				title_text.setText(mActivityInterface.getNearbyKeyWord());
				break;
			case 3:
			case 4:
				title_icon.setVisibility(View.GONE);
				title_right.setVisibility(View.VISIBLE);
				title_text.setText("周边火车票代售点");
				title_text.setGravity(android.view.Gravity.CENTER);
				break;
			case 5:
				title_icon.setImageResource(R.drawable.ic_title_favourite);
				title_text.setText("我的收藏");
				break;
			case 19: {
				ItemInfo channelItemInfo = null;
				if(Configs.APPCENTER_TO_LIST){
					channelItemInfo = mActivityInterface.getNeedAddChannel();
				}else{
					channelItemInfo = mActivityInterface.getCurChannel();
				}
				if(channelItemInfo != null){
					title_text.setText(channelItemInfo.mName);
					if(mImageCache != null){
						String url = channelItemInfo.getString("titleicon");
						if(!Tools.isNull(url)){
							title_icon.setTag(url);
							title_icon.setImageCache(mImageCache, url);
							mImageCache.setDrawableCache(url, title_icon);
						}
					}
				}
				break;
			}
			case 21:
				if(Configs.isFromFavourite){
					title_icon.setImageResource(R.drawable.ic_title_favourite);
					title_text.setText("我的收藏");
				} else {
					ItemInfo channelItemInfo = null;
					if(Configs.APPCENTER_TO_LIST){
						channelItemInfo = mActivityInterface.getNeedAddChannel();
					}else{
						channelItemInfo = mActivityInterface.getCurChannel();
					}
					if(channelItemInfo != null){
						title_text.setText(channelItemInfo.mName);
						if(mImageCache != null){
							String url = channelItemInfo.getString("titleicon");
							if(!Tools.isNull(url)){
								title_icon.setTag(url);
								title_icon.setImageCache(mImageCache, url);
								mImageCache.setDrawableCache(url, title_icon);
							}
						}
					}
				}
				break;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Any other view id is ignored.
		switch (v.getId()) {
		case R.id.btn_showmap:
		case R.id.title_right:
			mLayoutInterface.onTitleBarClick(v);
			break;

		}
	}
}
