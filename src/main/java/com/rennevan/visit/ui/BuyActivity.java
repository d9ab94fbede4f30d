/*
 * Shows layout_buy under the ask title string; findViews, addListener and onClick contain no
 * statements, so the screen only displays that layout.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.lannevo.tt.R;

public class BuyActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_buy, getString(R.string.title_ask));
		mContext = this;
		findViews();
		addListener();
	}

	private void findViews() {
	}

	private void addListener() {

	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

	}

}
