/*
 * Centred progress dialog built from layout_progressdialog, with an optional custom colour for the
 * message text. show first runs onWindowFocusChanged, which starts the MProgressView animation,
 * and then displays the window. dismiss stops that animation. setMessage writes into
 * tv_progress_msg and returns the dialog for chaining.
 */
package com.ellaza.android.train.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.train.R;
import com.ellaza.android.widget.MProgressView;

/**
 * setMessage, setTitile, show and onWindowFocusChanged act on this instance.
 */
public class CustomProgressDialog extends Dialog {
	
	
	 
	public CustomProgressDialog(Context context) {
		super(context);
	}
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	private LinearLayout progress_loading;
	private MProgressView mProgressView;
	
	public static CustomProgressDialog createDialog(Context context){
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(context,R.style.customProgressDialog);
		// The content is set here, before show, so the views exist when onWindowFocusChanged looks
		// them up.
		customProgressDialog.setContentView(R.layout.layout_progressdialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}
	
	public static CustomProgressDialog createDialog(Context context,int color){
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(context,R.style.customProgressDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The view is inflated by hand so the message colour can be set before it becomes the
		// dialog's content.
		View viewDialog = inflater.inflate(R.layout.layout_progressdialog, null);
		TextView tv_progress_msg = (TextView) viewDialog.findViewById(R.id.tv_progress_msg);
		tv_progress_msg.setTextColor(color);
		customProgressDialog.setContentView(viewDialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}
	
	/**
	 * Looks up the views and starts the animation on every focus change, and also from show().
	 * Returns early when the content has no such views.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		progress_loading = (LinearLayout) findViewById(R.id.progress_loading);
		mProgressView = (MProgressView) findViewById(R.id.my_progress_dilog);
		if(progress_loading == null || mProgressView == null) return;
		progress_loading.setVisibility(View.VISIBLE);
		mProgressView.setVisibility(View.VISIBLE);
		mProgressView.start();
	}
	
	
	public CustomProgressDialog setTitile(String strTitle){
		return this;
	}
	/**
	 * setMessage 提示内容
	 */
	public CustomProgressDialog setMessage(String strMessage){
		// The view is looked up on each call; before a createDialog factory has set the content it
		// is not found, and nothing changes.
		TextView tvMsg = (TextView)findViewById(R.id.tv_progress_msg);
		
		if (tvMsg != null){
			tvMsg.setText(strMessage);
		}
		
		return this;
	}
	
	
	@Override
	public void setContentView(View view){
		super.setContentView(view);
	}
	
	@Override
	public void show(){
	    // Starting the animation before super.show makes it run even if no focus change arrives;
	    // each later focus change calls start again.
	    this.onWindowFocusChanged(true);
		super.show();
	}
	
	@Override
	public void dismiss(){
      // mProgressView stays null until onWindowFocusChanged has run, hence the check.
      super.dismiss();
      if(mProgressView != null)
         mProgressView.stop();
	}

	
}
