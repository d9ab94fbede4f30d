/*
 * Shows the recognised words from the "sfresult" extra as labels in a LabelsView.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;

import com.lannevo.tt.R;
import com.rennevan.visit.widget.LabelsView;

import java.util.ArrayList;
import java.util.List;

public class SfResultSuccessActivity extends BaseActivity {
	private LabelsView yfTv;
	private List<String> sfResults = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sf_result, "识方结果");

		// This replaces the initial empty list. If the extra is absent, null is passed to
		// setContent.
		sfResults = getIntent().getStringArrayListExtra("sfresult");
		yfTv = (LabelsView) findViewById(R.id.sf_result_lv);
		yfTv.setContent(sfResults);
	}
}
