/*
 * Same factory pattern as CustomDialog, but sized to three quarters of Configs.screenWidth. The
 * supplied view becomes the content of a centred dialog in the customProgressDialog style, and the
 * two overrides only delegate.
 */
package com.ellaza.android.train.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.ellaza.android.train.Configs;
import com.ellaza.android.train.R;

public class LocCustomDialog extends Dialog {
	
	
	
	public LocCustomDialog(Context context) {
		super(context);
	}
	
	public LocCustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static LocCustomDialog createDialog(Context context,View view){
		LocCustomDialog customDialog = new LocCustomDialog(context,R.style.customProgressDialog);
		customDialog.setContentView(view);
		// Example: 1080*3/4 = 810; the multiplication runs first, so integer division loses at
		// most the fraction.
		customDialog.getWindow().getAttributes().width = Configs.screenWidth * 3 /4;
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
