/*
 * Static page with id 24 whose taps start external activities: two dial intents with fixed numbers
 * and two ACTION_VIEW intents with fixed web addresses. A home button leaves the page.
 * onAttachedToWindow records the page that opened this one. goBack uses it to return there and
 * then removes this page's view at once, with no delay.
 */
package com.ellaza.android.train.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.TitleBar;

public class StrategyPage extends BasePage implements View.OnClickListener  {
	
	
	
	private Context mContext;
	private ActivityInterface mActivityInterface;
	private TitleBar mTitleBar;
	private int mFromFlag = 0;
	private TextView iv_strategy_phone,iv_strategy_service;
	private ImageView iv_search_nearby,iv_nearby_weibo;

	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Message 0 removes page 24's view.
					mActivityInterface.removeEachView(24);
					break;
				default:
					break;
			}
		}
		
	};

	public StrategyPage(Context context,View view, ActivityInterface activityInterface) {
		this.mContext = context;
		this.mActivityInterface = activityInterface;
		mTitleBar = new TitleBar(context, view, this,activityInterface);
		iv_strategy_phone = (TextView) view.findViewById(R.id.iv_strategy_phone);
		iv_strategy_phone.setOnClickListener(this);
		iv_strategy_service = (TextView) view.findViewById(R.id.iv_strategy_service);
		iv_strategy_service.setOnClickListener(this);
		ImageView btn_home = (ImageView) view.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		iv_search_nearby = (ImageView) view.findViewById(R.id.iv_search_nearby);
		iv_search_nearby.setOnClickListener(this);
		iv_nearby_weibo = (ImageView) view.findViewById(R.id.iv_nearby_weibo);
		iv_nearby_weibo.setOnClickListener(this);
	}
	
	public void goBack(){
		// With flag 0 there is no page to return to, but the view is still removed below.
		if(mFromFlag != 0) {
			mActivityInterface.showPrevious(24, this, mFromFlag, MAnimation.push_right_in, MAnimation.push_right_out);
		}
		mActivityInterface.removeEachView(24);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Only the back key triggers goBack, and only while page 24 is registered; true is
		// returned for every key, so each key is consumed here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mActivityInterface.isPageExits(24)) {
				goBack();
			}
		}
		return true;
	}
	
	@Override
	public void onAttachedToWindow(int fromPage,int location) {
		// The opener id is passed to the title bar and stored for goBack.
		mTitleBar.setFromViewFlag(fromPage);
		mFromFlag = fromPage;
	}
	
	public void onAnimationEnd(Animation animation) {}

	@Override
	public void onDetachedFromWindow(int toPage) {
	}

	@Override
	public int getMyViewPosition() {
		return 24;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_home:
				if(mActivityInterface.isPageExits(24)) {
					goBack();
				}
				break;
			case R.id.iv_strategy_phone://拨打电话
				try {
					// ACTION_DIAL only opens the dialer with the number filled in, and the user
					// still places the call; any failure shows a short toast.
					Intent intent =new Intent("android.intent.action.DIAL", Uri.parse("tel:95105105"));
					mContext.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(mContext, "拨打电话出错", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_strategy_service://拨打电话客服
				try {
					Intent intent =new Intent("android.intent.action.DIAL", Uri.parse("tel:12306"));
					mContext.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(mContext, "拨打电话出错", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_search_nearby://跳转
				// Failures opening the link are swallowed without feedback, unlike in the dial
				// cases.
				try {
					Intent intent = new Intent();        
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://short.example/abc123");
					intent.setData(content_url);
					mContext.startActivity(intent);  
				} catch (Exception e) {
				}
				break;
			case R.id.iv_nearby_weibo:
				try {
					Intent intent = new Intent();        
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://weibo.cn/exampleaccount");
					intent.setData(content_url);
					mContext.startActivity(intent);  
				} catch (Exception e) {
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
	
	}
}
