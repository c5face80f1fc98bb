/*
 * Dialog factory that puts a caller-supplied view into a centred dialog in the
 * customProgressDialog style, sized to nine tenths of Configs.screenWidth. The setContentView and
 * dismiss overrides only delegate to Dialog.
 */
package com.ellaza.android.train.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.ellaza.android.train.Configs;
import com.ellaza.android.train.R;

public class CustomDialog extends Dialog {
	
	
	
	public CustomDialog(Context context) {
		super(context);
	}
	
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static CustomDialog createDialog(Context context,View view){
		CustomDialog customDialog = new CustomDialog(context,R.style.customProgressDialog);
		customDialog.setContentView(view);
		// Example: with screenWidth 1080, the width is 1080*9/10 = 972; the multiplication runs
		// first, so integer division drops only the fraction.
		customDialog.getWindow().getAttributes().width = Configs.screenWidth * 9 / 10;
		customDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customDialog;
		
	}
	
	
	@Override
	public void setContentView(View view){
		super.setContentView(view);
	}
	@Override
	public void dismiss(){
		super.dismiss();
	}

	
}
