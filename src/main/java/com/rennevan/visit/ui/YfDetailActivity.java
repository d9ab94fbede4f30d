/*
 * Shows one prescription item from the intent: a title, then for each non-empty field in fixed
 * order a coloured label, its text on white and a thin grey divider, all appended to the
 * layout_content container. A missing item shows a placeholder title and no sections.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.YfItemListResponseBean.YfItemListInternalResponseBean;
import com.rennevan.visit.util.DensityUtil;

/**
 * Detail of a famous prescription passed in extra "yfdetail": its title, then one labelled section
 * per filled field (name, doctor, complaint, current symptoms, diagnoses, composition).
 */
public class YfDetailActivity extends BaseActivity {

	private LinearLayout mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yf_item_detail, "药方详情");
		mContent = (LinearLayout) findViewById(R.id.layout_content);
		TextView titleTv = (TextView) findViewById(R.id.title_tv);

		// No item in the intent: only the placeholder title appears and no sections are added.
		YfItemListInternalResponseBean bean = (YfItemListInternalResponseBean) getIntent().getSerializableExtra("yfdetail");
		if (bean == null) {
			titleTv.setText("暂无药方信息");
			return;
		}
		// Falls back to the prescription name when chtitle is empty.
		titleTv.setText(TextUtils.isEmpty(bean.chtitle) ? bean.chffm : bean.chtitle);
		addSection("方名", bean.chffm);
		addSection("名医", bean.finame);
		addSection("主诉", bean.chpzhusu);
		addSection("刻下症", bean.chpkexia);
		addSection("西医诊断", bean.chfxyzd);
		addSection("中医诊断", bean.chfzyzd);
		addSection("方剂组成", bean.chffjzc);
	}

	/**
	 * Null or empty values add nothing, so a section appears only for a filled field.
	 */
	private void addSection(String label, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		// 12dp of padding, with a third of it under the label: at density 2 that is 24 px, and 8
		// px below the label.
		int pad = DensityUtil.dip2px(this, 12);
		TextView labelTv = new TextView(this);
		labelTv.setText(label);
		labelTv.setTextSize(14);
		labelTv.setTextColor(0xff00b4c9);
		labelTv.setPadding(pad, pad, pad, pad / 3);
		TextView valueTv = new TextView(this);
		valueTv.setText(value);
		valueTv.setTextSize(15);
		valueTv.setTextColor(0xff333333);
		valueTv.setLineSpacing(0, 1.2f);
		valueTv.setPadding(pad, 0, pad, pad);
		valueTv.setBackgroundColor(0xffffffff);
		labelTv.setBackgroundColor(0xffffffff);
		mContent.addView(labelTv);
		mContent.addView(valueTv);
		View divider = new View(this);
		divider.setBackgroundColor(0xffe5e5e5);
		// The divider is 1 raw pixel high, not 1dp, so it stays hairline on every density.
		mContent.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}
}
