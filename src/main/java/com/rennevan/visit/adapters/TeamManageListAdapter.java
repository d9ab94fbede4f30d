package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.TeamManageListResponseBean.TeamManageListInternalResponseBean;

import java.util.List;

/**
 * 我管辖的团队：团队名和负责人
 */
public class TeamManageListAdapter extends BaseListAdapter<TeamManageListInternalResponseBean> {

	public TeamManageListAdapter(Context context, List<TeamManageListInternalResponseBean> data) {
		super(context, data, R.layout.team_manage_item);
	}

	@Override
	protected void bind(View row, TeamManageListInternalResponseBean bean) {
		TextView tv_name = ViewHolder.get(row, R.id.tv_name);
		TextView tv_info = ViewHolder.get(row, R.id.tv_info);
		tv_name.setText(bean.tname);
		// A null leader name still prints the 负责人： label with nothing after it, instead of the
		// text null.
		tv_info.setText("负责人：" + (bean.tlname == null ? "" : bean.tlname));
	}
}
