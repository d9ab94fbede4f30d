/*
 * Binds each basic info category to a row with its kind name and a summary of the filled details.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.UserBaseInfoResponseBean.Detail;
import com.rennevan.visit.http.responseBean.UserBaseInfoResponseBean.UserBaseInfoInternalResponseBean;

import java.util.List;

/**
 * 基本信息各项：项目名和已填写的内容
 */
public class UserBaseInfoEditMainAdapter extends BaseListAdapter<UserBaseInfoInternalResponseBean> {

	public UserBaseInfoEditMainAdapter(Context context, List<UserBaseInfoInternalResponseBean> data) {
		super(context, data, R.layout.layout_jitoutong_main);
	}

	@Override
	protected void bind(View row, UserBaseInfoInternalResponseBean bean) {
		TextView tv_name = ViewHolder.get(row, R.id.tv_name);
		TextView tv_summery = ViewHolder.get(row, R.id.tv_summery);
		// A null kind shows an empty name.
		tv_name.setText(bean.kind == null ? "" : bean.kind.name);
		StringBuilder sb = new StringBuilder();
		if (bean.details != null) {
			for (Detail d : bean.details) {
				// The separator goes before every name except the first, so details A, B, C give
				// A、B、C.
				if (sb.length() > 0) sb.append("、");
				sb.append(d.name);
			}
		}
		// A null or empty detail list shows 未填写.
		tv_summery.setText(sb.length() == 0 ? "未填写" : sb.toString());
	}
}
