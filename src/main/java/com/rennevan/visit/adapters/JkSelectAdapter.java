/*
 * Fills each tick row with the item's jkName and shows the tick while its isChecked flag is set.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.JkSelectBean;

import java.util.List;

/**
 * 可多选的名称列表，选中的显示勾选
 */
public class JkSelectAdapter extends CheckListAdapter<JkSelectBean> {

	public JkSelectAdapter(Context context, List<JkSelectBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, JkSelectBean bean) {
		show(row, bean.jkName, bean.isChecked);
	}
}
