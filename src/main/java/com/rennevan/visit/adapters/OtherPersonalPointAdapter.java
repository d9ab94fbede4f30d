/*
 * Binds each highlight on another user's page to a row with its content and its creation date from
 * DateUtil.getDate. The adapter keeps the caller's list itself, so changes to that list appear
 * once the list is redrawn.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean.ShakePoint;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 他人主页上的摇一摇亮点：内容和日期
 */
public class OtherPersonalPointAdapter extends BaseListAdapter<ShakePoint> {

	public OtherPersonalPointAdapter(Context context, List<ShakePoint> data) {
		super(context, data, R.layout.personal_point_item_layout);
	}

	@Override
	protected void bind(View row, ShakePoint bean) {
		TextView point_content = ViewHolder.get(row, R.id.point_content);
		TextView tv_time = ViewHolder.get(row, R.id.tv_time);
		point_content.setText(bean.shakecontent);
		tv_time.setText(DateUtil.getDate(bean.ctime));
	}
}
