/*
 * Binds each diary or summary entry to a row with its content and its creation time from
 * DateUtil.getDateHm. The public constructor uses the plain row layout. The package constructor
 * lets a subclass supply another layout that holds the same two views.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.RjRecordListResponseBean.RjRecordListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 病历中已加入的日记或情况总结：内容和时间
 */
public class RjRecordAdapter extends BaseListAdapter<RjRecordListInternalResponseBean> {

	public RjRecordAdapter(Context context, List<RjRecordListInternalResponseBean> data) {
		this(context, data, R.layout.layout_item_rj);
	}

	RjRecordAdapter(Context context, List<RjRecordListInternalResponseBean> data, int layout) {
		super(context, data, layout);
	}

	@Override
	protected void bind(View row, RjRecordListInternalResponseBean bean) {
		TextView tv_content = ViewHolder.get(row, R.id.tv_content);
		TextView tv_time = ViewHolder.get(row, R.id.tv_time);
		tv_content.setText(bean.content);
		tv_time.setText(DateUtil.getDateHm(bean.ctime));
	}
}
