/*
 * Shows the text from the launching intent's "result" string extra in a single TextView, under the
 * title given to the base class's setContentView.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.lannevo.tt.R;

public class ScanResultActivity extends BaseActivity {

	TextView tv1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scan_result, "扫描结果");

		tv1 = (TextView) findViewById(R.id.tv_1);

		String result = getIntent().getStringExtra("result");
		tv1.setText(result);
	}

}
