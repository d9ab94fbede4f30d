/*
 * Shows the follow-up summary for one record identified by the fdid extra: the total number of
 * participants, the completed and not-done counts, and a two-slice pie chart. onCreate sends a
 * single GET request. Everything else, including the click handlers that open
 * VisitMemberListActivity filtered by status, is set up only when the response arrives in
 * onEventMainThread.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.DocVisitDetailResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class DocVisitDetailActivity extends BaseActivity {
	private int fdid;
	TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private PieChartView mChartView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the extra is missing, and that 0 is sent in the request unchanged.
		fdid = getIntent().getIntExtra("fdid", 0);
		setContentView(R.layout.layout_doc_visit_detail, "明细");
		tv1 = (TextView) findViewById(R.id.tv_1);
		tv2 = (TextView) findViewById(R.id.tv_2);
		tv3 = (TextView) findViewById(R.id.tv_3);
		mHttpExecutor.executeGetRequest(APIProtocol.DOC_FM_SIGNAL_DETAIL_URL
				+ "?fdid=" + fdid, DocVisitDetailResponseBean.class, this,
				null);
	}

	public void onEventMainThread(final DocVisitDetailResponseBean event) {
		// Until a successful response for this screen arrives, the three text views have no click
		// handlers.
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			tv1.setText("共有" + event.data.tocount + "位用户参与随访");
			// Member-list types: STATUS_TOTAL is everyone in the visit, STATUS_FINISH is completed,
			// STATUS_UNFINISH is not done. Only STATUS_UNFINISH also passes timeup.
			tv1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DocVisitDetailActivity.this,
							VisitMemberListActivity.class);
					intent.putExtra("fdid", fdid);
					intent.putExtra("type", VisitMemberListActivity.STATUS_TOTAL);
					DocVisitDetailActivity.this.startActivity(intent);
				}
			});
			tv2.setText("已有" + event.data.ficount + "位用户完成随访");
			tv2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DocVisitDetailActivity.this,
							VisitMemberListActivity.class);
					intent.putExtra("fdid", fdid);
					intent.putExtra("type", VisitMemberListActivity.STATUS_FINISH);
					DocVisitDetailActivity.this.startActivity(intent);
				}
			});
			tv3.setText("还有" + event.data.gqcount + "位用户未做随访");
			tv3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DocVisitDetailActivity.this,
							VisitMemberListActivity.class);
					intent.putExtra("fdid", fdid);
					intent.putExtra("type", VisitMemberListActivity.STATUS_UNFINISH);
					// event is final so this click handler can read timeup from the response after
					// the method has returned.
					intent.putExtra("timeup", event.data.timeup);
					DocVisitDetailActivity.this.startActivity(intent);
				}
			});

			mChartView = (PieChartView) findViewById(R.id.chart);
			mChartView.setCircleFillRatio(0.7f);
			mChartView.setValueTouchEnabled(false);
			mChartView.setChartRotation(-90, false);
			List<SliceValue> values = new ArrayList<SliceValue>();

			// Integer percentage of completed participants out of the total, rounded down and
			// guarded against a zero total. For ficount 2 and tocount 3 it gives 200 / 3 = 66, and
			// per1 becomes 34.
			int per = event.data.tocount == 0 ? 0
					: event.data.ficount * 100 / event.data.tocount;
			// The remaining share is 100 minus per rather than computed from gqcount, so the two
			// labels always add up to 100.
			int per1 = 100 - per;
			// Slice sizes use the raw counts while the labels use the derived percentages, so the
			// pie divides the circle by each count's share of ficount plus gqcount.
			SliceValue sliceValue = new SliceValue(event.data.ficount,
					0xFF339900).setLabel("已完成 " + per + "%");
			values.add(sliceValue);
			SliceValue sliceValue2 = new SliceValue(event.data.gqcount,
					0xFFFF0000).setLabel("未完成  " + per1 + "%");
			values.add(sliceValue2);
			PieChartData data = new PieChartData(values);
			data.setHasLabels(true);
			data.setHasLabelsOnlyForSelected(false);// 选中饼图上的图标旁文字描述内容是否显示描述
			data.setValueLabelTextSize(12);
			data.setHasLabelsOutside(true);
			data.setHasCenterCircle(false);
			data.setValueLabelBackgroundEnabled(false);
			data.setSlicesSpacing(0);
			mChartView.setPieChartData(data);
		}
	}
}
