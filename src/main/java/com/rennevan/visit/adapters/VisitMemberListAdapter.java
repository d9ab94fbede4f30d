/*
 * Binds each member grid cell by passing the avatar path and 100 to showImage, setting the name,
 * and setting the row alpha from the list type chosen through setType.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.VisitMemberListResponseBean.VisitMemberListInternalResponseBean;
import com.rennevan.visit.widget.CircleImageView;

import java.util.List;

/**
 * 随访成员宫格：头像和姓名。全部成员列表（type 1）里未完成（status 0）的成员淡显。
 */
public class VisitMemberListAdapter extends BaseListAdapter<VisitMemberListInternalResponseBean> {

	/**
	 * Only lists of this type dim members whose status is 0.
	 */
	private static final int STATUS_TOTAL = 1;

	private int mType;

	public VisitMemberListAdapter(Context context, List<VisitMemberListInternalResponseBean> data) {
		super(context, data, R.layout.grid_item);
	}

	public void setType(int type) {
		mType = type;
		// Rebinds the visible rows so their dimming follows the new type.
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, VisitMemberListInternalResponseBean bean) {
		CircleImageView gif_icon = ViewHolder.get(row, R.id.gif_icon);
		TextView gif_desc = ViewHolder.get(row, R.id.gif_desc);
		showImage(gif_icon, bean.realpath, 100);
		gif_desc.setText(bean.name);
		// The alpha is set on every bind, so a recycled dimmed row goes back to 1. For example,
		// type 1 with status 0 gives 0.5, and type 1 with status 2 gives 1.
		row.setAlpha(mType == STATUS_TOTAL && bean.status == 0 ? 0.5f : 1f);
	}
}
