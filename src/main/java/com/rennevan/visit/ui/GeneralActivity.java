/*
 * Shows the general layout under the general title string; findViews binds nothing, so the screen
 * has no handlers.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;

import com.lannevo.tt.R;

public class GeneralActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_general, getString(R.string.general));
		mContext = this;
		findViews();
	}
	
	private void findViews() {
	}
}
