package com.ellaza.android.train.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.R;
import com.ellaza.android.train.common.ItemInfo;

/**
 * Page at position 15: the short share text of a place, which DetailPage hands over with
 * setShrotInfo, editable and sent on through any app that accepts plain text.
 */
public class SharePage extends FormPage {

	private EditText et_share_content;

	public SharePage(Context context, View view, ActivityInterface activityInterface) {
		super(context, view, activityInterface, 15);
		et_share_content = (EditText) view.findViewById(R.id.et_share_content);
		view.findViewById(R.id.btn_share).setOnClickListener(this);
	}

	@Override
	public void onAttachedToWindow(int fromPage, int location) {
		super.onAttachedToWindow(fromPage, location);
		ItemInfo shortInfo = mActivityInterface.getShortInfo();
		if (shortInfo != null) {
			et_share_content.setText(shortInfo.get("content"));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_share) {
			// sent as DetailPage's "more ways" row sends its text
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, et_share_content.getText().toString());
			((Activity) mContext).startActivity(Intent.createChooser(intent, ((Activity) mContext).getTitle()));
		} else {
			super.onClick(v);
		}
	}
}
