/*
 * Shows each doctor on the shared title-content-time row, with the doctor's name as title, a count
 * line such as 共3份病历 as content, and an empty time.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;

import com.rennevan.visit.http.responseBean.BlListResponseBean1.BlListInternalResponseBean1;

import java.util.List;

/**
 * 患者的病历列表，每行一位医生和其病历份数
 */
public class BlglListAdapter1 extends BlglItemAdapter<BlListInternalResponseBean1> {

	public BlglListAdapter1(Context context, List<BlListInternalResponseBean1> data) {
		super(context, data);
	}

	@Override
	protected void bind(View row, BlListInternalResponseBean1 bean) {
		show(row, bean.docname, "共" + bean.blcount + "份病历", "");
	}
}
