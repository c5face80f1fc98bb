package com.ellaza.android.train.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.R;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.common.Searcher;
import com.ellaza.android.train.tools.Tools;

/**
 * Page at position 17: the form of DetailPage's "merchant information wrong" report. It opens with
 * the place's name, address and phone (the item set through setItemInfo) for the user to correct,
 * and sends them with Searcher's error report (errcode 2, after rows 0 and 1's codes 3 and 1).
 */
public class CorrectionPage extends FormPage {

	private Searcher mSearcher;
	private int currSearchKey = Tools.getRandom();
	private ItemInfo mItemInfo;
	private EditText et_commercial_name, et_commercial_address, et_commercial_phone, et_contact_information;

	public CorrectionPage(Context context, View view, ActivityInterface activityInterface) {
		super(context, view, activityInterface, 17);
		mSearcher = new Searcher(context, this);
		et_commercial_name = (EditText) view.findViewById(R.id.et_commercial_name);
		et_commercial_address = (EditText) view.findViewById(R.id.et_commercial_address);
		et_commercial_phone = (EditText) view.findViewById(R.id.et_commercial_phone);
		et_contact_information = (EditText) view.findViewById(R.id.et_contact_information);
		view.findViewById(R.id.btn_commercial_submit).setOnClickListener(this);
	}

	@Override
	public void onAttachedToWindow(int fromPage, int location) {
		super.onAttachedToWindow(fromPage, location);
		mItemInfo = mActivityInterface.getItemInfo();
		if (mItemInfo != null) {
			et_commercial_name.setText(mItemInfo.mName);
			et_commercial_address.setText(mItemInfo.mAddress);
			et_commercial_phone.setText(mItemInfo.mPhone);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_commercial_submit) {
			// Searcher puts the values into the query as they are, so they go encoded.
			mSearcher.errorCorrectionUpload("", mItemInfo.mId, Uri.encode(et_contact_information.getText().toString()),
					Uri.encode(et_commercial_name.getText().toString()), Uri.encode(et_commercial_address.getText().toString()),
					Uri.encode(et_commercial_phone.getText().toString()), currSearchKey, 2);
		} else {
			super.onClick(v);
		}
	}
}
