/*
 * Shows the about-us layout under the about-us title string. Its view lookup, listener setup and
 * click switch have no bodies, so nothing on the screen reacts to taps.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;

import com.lannevo.tt.R;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_us, getString(R.string.about_us));
		this.mContext = this;

		findViews();
		addListener();
	}

	private void findViews() {
	}

	private void addListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
