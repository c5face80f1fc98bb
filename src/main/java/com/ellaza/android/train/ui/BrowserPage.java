/*
 * In-app browser page with id 11. The activity interface supplies a URL, and when the entry
 * animation ends the WebView is configured and loads it. A chrome client drives the progress bar
 * and the back and forward button states, while the view client keeps http and https links inside
 * the WebView. goBack asks the activity to show the previous page and, 400 ms later through
 * mHandler, removes this page's view. A share button opens a popup whose first item hands the
 * current URL to an external viewer.
 */
package com.ellaza.android.train.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.MAnimation;
import com.ellaza.android.train.R;
import com.ellaza.android.train.TitleBar;
import com.ellaza.android.train.common.ImageCache;
import com.ellaza.android.train.tools.Tools;

public class BrowserPage extends BasePage implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private Context mContext;
	private ActivityInterface mActivityInterface;
	private TitleBar mTitleBar;
	private WebView mWebView;
	private ProgressBar mProgressbar;
	private LinearLayout browser_menu;
	/**
	 * Id of the page that opened this one, set in onAttachedToWindow; 0 means there is nothing to
	 * return to, so goBack does not navigate and onKeyDown passes the key on.
	 */
	private int mFromFlag = 0;
	private PopupWindow mPopupWindow;
	
	/**
	 * Order matters: onItemClick opens the URL externally for position 0, and the other entry only
	 * dismisses the popup.
	 */
	private String[] arrayMenu = {"浏览器打开","取消"};
	
	private ImageButton  btnPrevious,btnNext,btnRefresh,btnShare;
	private LinearLayout title_right;
	private ImageCache mImageCache;

	public BrowserPage(Context context,View view, ActivityInterface activityInterface) {
		mContext = context;
		mActivityInterface = activityInterface;
		mTitleBar = new TitleBar(context, view, this,mActivityInterface);
		mImageCache = new ImageCache(context);
		mTitleBar.setImageCache(mImageCache);
		mWebView = (WebView) view.findViewById(R.id.webview);
		mProgressbar = (ProgressBar) view.findViewById(R.id.progressbar_webview);
		browser_menu = (LinearLayout) view.findViewById(R.id.browser_menu);
		ImageView btn_home = (ImageView) view.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		btnPrevious = (ImageButton) view.findViewById(R.id.btn_previous);
		btnNext = (ImageButton) view.findViewById(R.id.btn_next);
		btnRefresh = (ImageButton) view.findViewById(R.id.btn_refresh);
		btnShare = (ImageButton) view.findViewById(R.id.btn_share);
		title_right = (LinearLayout) view.findViewById(R.id.title_right);
		btnPrevious.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}
	
	public void goBack(){
		// The image cache is released on a separate thread whether or not there is a previous page
		// to return to.
		new Thread(new Runnable() {
            public void run() {
                mImageCache.recycle();
            }
        }).start();
		if(mFromFlag != 0) {
			mActivityInterface.showPrevious(11, this, mFromFlag, MAnimation.push_right_in, MAnimation.push_right_out);
			// The view is removed 400 ms later rather than at once, so the transition started by
			// showPrevious stays on screen meanwhile; onAttachedToWindow cancels this if the page
			// is shown again first.
			mHandler.sendEmptyMessageDelayed(0,400);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Any key code, not only back, reaches this logic. The key is passed on only when page 11
		// is registered and mFromFlag is 0; otherwise it is consumed. Example: with mFromFlag 5
		// and page 11 present, goBack runs and true is returned.
		boolean result = true;
		if(mActivityInterface.isPageExits(11)) {
			if(mFromFlag == 0){
				result = false;
			}else{
				goBack();
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public void onAttachedToWindow(int fromPage,int location) {
		// Cancels a removal still pending from an earlier goBack, so reopening within 400 ms does
		// not tear down the page just shown.
		mHandler.removeMessages(0);
		mFromFlag = fromPage;
		mTitleBar.setFromViewFlag(fromPage, location);
		title_right.setVisibility(View.GONE);
	}
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case 0:
					// Message 0 is the delayed removal posted by goBack.
					mActivityInterface.removeEachView(11);
					break;
				default:
					break;
			}
		}
		
	};
	
	public void onAnimationEnd(Animation animation) {
		// Loading waits for the entry animation to finish; a URL that Tools.isNull rejects leaves
		// the WebView untouched.
		if(!Tools.isNull(mActivityInterface.getURL())) {
			initWebView(mActivityInterface.getURL());
		}
	}

	@Override
	public void onDetachedFromWindow(int toPage) {
	}

	@Override
	public int getMyViewPosition() {
		return 11;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_home:
				if(mActivityInterface.isPageExits(11)) {
					goBack();
				}
				break;
			case R.id.btn_previous:
				if(mWebView != null && mWebView.canGoBack()) {
					mWebView.goBack();
				}
				break;
			case R.id.btn_next:
				if(mWebView != null && mWebView.canGoForward()) {
					mWebView.goForward();
				}
				break;
			case R.id.btn_refresh:
				if(mWebView != null) {
					mWebView.reload();
				}
				break;
			case R.id.btn_share:
				showPopup(btnShare);
				break;
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Runs on every progress tick, which is also where the first-load history clearing
			// happens.
			updateButtonStatus();
			mProgressbar.setProgress(newProgress);
			// The bar hides only at exactly 100 and reappears for any lower value, so each new
			// navigation shows it again.
			if(newProgress == 100) {
				mProgressbar.setVisibility(View.GONE);
			}else{
				mProgressbar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL means only http and https links are loaded, here in
			// this WebView; any other scheme is not loaded at all.
			if(url != null && (url.indexOf("http://") == 0 || url.indexOf("https://") == 0)) {
				view.loadUrl(url);
			}
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	private void initWebView(String url) {
		// Resetting the flag lets updateButtonStatus clear the history again once the new page
		// replaces about:blank, so the back button cannot return to earlier content.
		isFirstLoad = true;
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebView.setBackgroundColor(0);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.requestFocus();
		mWebView.clearHistory();
		mWebView.loadUrl(url);
	}
	private boolean isFirstLoad = true;
	
	public void updateButtonStatus() {
		if(mWebView != null) {
			// drop the blank start page from history once the real page has begun loading
			if(isFirstLoad) {
				if(!"about:blank".equals(mWebView.getUrl())) {
					mWebView.clearHistory();
					isFirstLoad = false;
				}
			}
			// Each button's clickable state and icon both follow canGoBack or canGoForward, so a
			// disabled button also shows the greyed icon.
			btnPrevious.setClickable(mWebView.canGoBack());
			btnPrevious.setImageResource(mWebView.canGoBack() ? R.drawable.btn_browser_previous : R.drawable.icon_browser_previous_no);
			btnNext.setClickable(mWebView.canGoForward());
			btnNext.setImageResource(mWebView.canGoForward() ? R.drawable.btn_browser_next : R.drawable.icon_browser_next_no);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			// Position 0 sends the current URL to whatever activity handles ACTION_VIEW, and a
			// failure is only printed. The popup is dismissed for every position.
			if(mWebView != null && mWebView.getUrl() != null) {
				try {
					Intent intent = new Intent();        
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(mWebView.getUrl());
					intent.setData(content_url);
					mContext.startActivity(intent);  
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		if(mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
	private void showPopup(View view) {
		// A new PopupWindow is built on each tap, and mPopupWindow keeps only the latest one,
		// which onItemClick dismisses.
		View popupwindwow = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup_menu, null);
		mPopupWindow = new PopupWindow(popupwindwow);
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popup_menu_bg));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		mPopupWindow.setFocusable(true);
		ListView listView = (ListView) popupwindwow.findViewById(R.id.listMenu);
		listView.setOnItemClickListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.layout_popup_menu_item, arrayMenu);
		listView.setAdapter(adapter);
		// Gravity.BOTTOM with a y offset equal to browser_menu's height places the popup just
		// above that bar.
		mPopupWindow.showAtLocation((View)view.getParent(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, browser_menu.getHeight());
	}
	
	@Override
	public void onDestroy() {
		// mWebView is set to null afterwards, and the null checks in onClick and
		// updateButtonStatus rely on that.
		if(mWebView != null) {
			mWebView.loadUrl("about:blank");
			mWebView.clearHistory();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		// Drops a pending delayed removal so the handler does not act after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	
}
