package com.ellaza.android.train.ui;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ellaza.android.train.ActivityInterface;
import com.ellaza.android.train.R;
import com.ellaza.android.train.common.Searcher;
import com.ellaza.android.train.tools.Tools;

/**
 * Page at position 8: the feedback of DetailPage's "other feedback" row. The title bar's right
 * button, which TitleBar shows disabled for this page, submits it once some text is written; it is
 * sent with Searcher's feedback call together with the user's location.
 */
public class FeedbackPage extends FormPage implements TextWatcher {

	private Searcher mSearcher;
	private int currSearchKey = Tools.getRandom();
	private EditText et_feedback_content, et_contact_information;

	public FeedbackPage(Context context, View view, ActivityInterface activityInterface) {
		super(context, view, activityInterface, 8);
		mSearcher = new Searcher(context, this);
		et_feedback_content = (EditText) view.findViewById(R.id.et_feedback_content);
		et_feedback_content.addTextChangedListener(this);
		et_contact_information = (EditText) view.findViewById(R.id.et_contact_information);
		((ImageView) mTitleBar.getShowMap()).setImageResource(R.drawable.btn_feedback_noclick);
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean written = !Tools.isNull(s.toString().trim());
		mTitleBar.getTitleRight().setEnabled(written);
		mTitleBar.getShowMap().setEnabled(written);
		((ImageView) mTitleBar.getShowMap()).setImageResource(written ? R.drawable.btn_feedback_submit : R.drawable.btn_feedback_noclick);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onTitleBarClick(View v) {
		Location loc = mActivityInterface.getMyLocation();
		// Searcher puts the values into the query as they are, so they go encoded.
		mSearcher.sendFeedbackInfo(Uri.encode(et_feedback_content.getText().toString().trim()), loc.getLongitude(),
				loc.getLatitude(), Uri.encode(et_contact_information.getText().toString()), currSearchKey);
	}
}
