/*
 * Fills each tick row with a living habit's name and shows the tick while that habit's isChecked
 * flag is set.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.UserInfoResponseBean.Lhabits;

import java.util.List;

/**
 * 生活习惯列表，可多选，选中的显示勾选
 */
public class LhabitSelectAdapter extends CheckListAdapter<Lhabits> {

	public LhabitSelectAdapter(Context context, List<Lhabits> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, Lhabits bean) {
		show(row, bean.lhname, bean.isChecked);
	}
}
