/*
 * Shows the text passed in the annoucement extra under a fixed title.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.lannevo.tt.R;

public class AnnouncementDetailActivity extends BaseActivity {

	TextView tv1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_announcement, "公告");
		// The key spelling annoucement must match the sender, and a missing extra gives null.
		String annoucement = getIntent().getStringExtra("annoucement");
		tv1 = (TextView) findViewById(R.id.tv_name);
		tv1.setText(annoucement);
	}
}
