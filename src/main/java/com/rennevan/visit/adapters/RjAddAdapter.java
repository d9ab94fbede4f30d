/*
 * Reuses RjRecordAdapter's content and time binding on a layout that also has a tick, shown while
 * the item's isChecked flag is set.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.RjRecordListResponseBean.RjRecordListInternalResponseBean;

import java.util.List;

/**
 * 可加入病历的日记或问诊单，可多选，选中的显示勾选
 */
public class RjAddAdapter extends RjRecordAdapter {

	public RjAddAdapter(Context context, List<RjRecordListInternalResponseBean> data) {
		super(context, data, R.layout.layout_item_rj_add);
	}

	@Override
	protected void bind(View row, RjRecordListInternalResponseBean bean) {
		// super.bind fills content and time, so this layout needs tv_content and tv_time as well
		// as iv_ok.
		super.bind(row, bean);
		ImageView iv_ok = ViewHolder.get(row, R.id.iv_ok);
		iv_ok.setVisibility(bean.isChecked ? View.VISIBLE : View.INVISIBLE);
	}
}
