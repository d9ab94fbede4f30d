/*
 * Shows per-question answer statistics for the template identified by the "fdid" extra. The
 * response handler inflates one card per question, draws a column chart with one column per
 * option, and writes a text summary of the options and their counts. Cards are appended to ll_que4
 * in response order.
 */
package com.rennevan.visit.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.VisitAnswerStatResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

public class VisitAnswerStatActivity extends BaseActivity {
	private LinearLayout ll_que4;
	private int fdid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_visit_answer, "随访明细");
		// Defaults to 0 when the extra is missing and is sent in the query unchanged.
		fdid = getIntent().getIntExtra("fdid", 0);
		initView();
		doGetQusList();
	}

	private void doGetQusList() {
		mHttpExecutor.executeGetRequest(APIProtocol.MFM_ANALYSIS_TEMPLATE_SIGNAL_URL
				+ "?fdid=" + fdid, VisitAnswerStatResponseBean.class, this, null);
	}

	private void initView() {
		ll_que4 = (LinearLayout) findViewById(R.id.ll_que4);
	}

	public void onEventMainThread(VisitAnswerStatResponseBean event) {
		// Only replies to requests posted by this activity class are handled.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0
					&& event.data != null && !event.data.isEmpty()) {
				
				final int data_size = event.data.size();
				for (int i = 0; i < data_size; i++) {
					final VisitAnswerStatResponseBean.VisitAnswerStatInternalResponseBean q = event.data.get(i);
					View view = LayoutInflater.from(this).inflate(
							R.layout.layout_item_visit_stat, null);
					TextView title = (TextView) view
							.findViewById(R.id.tv_title_ques4);
					TextView content = (TextView) view
							.findViewById(R.id.tv_content_ques4);
					ColumnChartView columnChart = (ColumnChartView) view
							.findViewById(R.id.columnchart);
					title.setText(q.qus);

					List<AxisValue> axisValues = new ArrayList<AxisValue>();
					List<AxisValue> axisValuesY = new ArrayList<AxisValue>();
					List<Column> columns = new ArrayList<Column>();
					int maxCount = 0;
					StringBuilder sb = new StringBuilder();
					for (VisitAnswerStatResponseBean.VisitAnswerStatInternalResponseBean1 options : q.data) {
						if (options.tcount > maxCount) {
							maxCount = options.tcount;
						}
						// Builds one summary line per option, for example tip "A", content "是",
						// tcount 3 gives "A:是 - 3人选择"; a zero count leaves out the " - …人选择" part.
						sb.append(options.tip).append(":")
								.append(options.content);
						if (options.tcount > 0) {
							sb.append(" - ").append(options.tcount)
								.append("人选择");
						}
						sb.append("\n");
						List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
						
						
						// Each column has a single subcolumn holding the option's count, coloured
						// by ChartUtils.pickColor.
						values.add(new SubcolumnValue(options.tcount, ChartUtils
									.pickColor()));
						final Column column = new Column(values);
						column.setHasLabels(true);
						columns.add(column.setHasLabelsOnlyForSelected(false));
					}

					
					// Axis value k matches column index k, so each tip label sits under its own
					// column.
					for (int k = 0; k < q.data.size(); k++) {
						axisValues.add(new AxisValue(k).setLabel(q.data.get(k).tip));
					}
					
					ColumnChartData columnData = new ColumnChartData(columns);
					// The Y axis gets a single value at 0 labelled "0", and setMaxLabelChars(2)
					// reserves room for two characters.
					axisValuesY.add(new AxisValue(0).setLabel("0"));
					columnData.setAxisXBottom(new Axis(axisValues).setHasLines(
							false).setTextColor(Color.BLACK));
					columnData.setAxisYLeft(new Axis(axisValuesY).setHasLines(
							true).setTextColor(Color.BLACK).setMaxLabelChars(2));
					columnChart.setColumnChartData(columnData);
					// Tapping a column selects it, and zoom is allowed only along the X axis.
					columnChart.setValueSelectionEnabled(true);
					columnChart.setZoomType(ZoomType.HORIZONTAL);
					// trim removes the newline after the last option line.
					content.setText(sb.toString().trim());
					ll_que4.addView(view);
				}
			} else {
				return;
			}
		}
	}
}
