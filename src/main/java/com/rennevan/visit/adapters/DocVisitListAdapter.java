/*
 * Binds each follow-up the doctor sent to a row with its title, template name, and start and end
 * dates joined by 至. It also shows a completed count built from finishcount and totalcount, such
 * as 已完成 3/10, and a status label.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.DocVisitListResponseBean.DocVisitListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 医生发出的随访列表：标题、模板、起止日期、完成人数和状态
 */
public class DocVisitListAdapter extends BaseListAdapter<DocVisitListInternalResponseBean> {

	public DocVisitListAdapter(Context context, List<DocVisitListInternalResponseBean> data) {
		super(context, data, R.layout.layout_doctor_visit_item);
	}

	@Override
	protected void bind(View row, DocVisitListInternalResponseBean bean) {
		TextView visit_title = ViewHolder.get(row, R.id.visit_title);
		TextView tv_des = ViewHolder.get(row, R.id.tv_des);
		TextView tv_time = ViewHolder.get(row, R.id.tv_time);
		TextView tv_cur_num = ViewHolder.get(row, R.id.tv_cur_num);
		TextView visit_status = ViewHolder.get(row, R.id.visit_status);
		visit_title.setText(bean.title);
		tv_des.setText(bean.tname);
		tv_time.setText(DateUtil.getDate(bean.stime) + " 至 " + DateUtil.getDate(bean.etime));
		tv_cur_num.setText("已完成 " + bean.finishcount + "/" + bean.totalcount);
		// status 1 means the follow-up has ended.
		if (bean.status == 1) {
			// Both branches set the colour and the text, because a recycled row would otherwise
			// keep the previous item's status look.
			visit_status.setBackgroundColor(Color.parseColor("#d7d7d7"));
			visit_status.setText("已结束");
		} else {
			visit_status.setBackgroundColor(Color.parseColor("#289ff1"));
			visit_status.setText("进行中");
		}
	}
}
