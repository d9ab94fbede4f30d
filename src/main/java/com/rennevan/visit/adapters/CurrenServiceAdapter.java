/*
 * Binds each consultation service to a row whose person part depends on the logged-in user. When
 * the user type is doc, the row shows the buyer's picture, name and buyerdis. Otherwise it shows
 * the seller's picture, name, and hospital joined with department. Service type name, content,
 * formatted time and status text are bound the same way for both.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.CurrentServiceListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.widget.CircleImageView;

import java.util.List;

/**
 * 咨询服务列表：医生看到购买服务的患者，患者看到提供服务的医生
 */
public class CurrenServiceAdapter extends BaseListAdapter<CurrentServiceListInternalResponseBean> {

	public CurrenServiceAdapter(Context context, List<CurrentServiceListInternalResponseBean> data) {
		super(context, data, R.layout.layout_current_service_item);
	}

	@Override
	protected void bind(View row, CurrentServiceListInternalResponseBean bean) {
		CircleImageView iv_headview = ViewHolder.get(row, R.id.iv_headview);
		TextView tv_name = ViewHolder.get(row, R.id.tv_name);
		TextView stype = ViewHolder.get(row, R.id.stype);
		TextView tv_hos = ViewHolder.get(row, R.id.tv_hos);
		TextView tv_content = ViewHolder.get(row, R.id.tv_content);
		TextView tv_time = ViewHolder.get(row, R.id.tv_time);
		TextView tv_status = ViewHolder.get(row, R.id.tv_status);

		String realpath;
		// The user type is read on every bind, so rows follow whichever user is current when they
		// are drawn.
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			realpath = bean.buyerrealpath;
			tv_name.setText(bean.buyername);
			tv_hos.setText(bean.buyerdis == null ? "" : bean.buyerdis);
		} else {
			realpath = bean.sellerrealpath;
			tv_name.setText(bean.sellername);
			tv_hos.setText(join(bean.sellerhos, bean.sellerdep));
		}
		showImage(iv_headview, realpath, 100);

		stype.setText(bean.stypename);
		tv_content.setText(bean.content);
		tv_time.setText(DateUtil.getFormatTime(bean.ctime));
		tv_status.setText(bean.statusdescs);
	}

	/**
	 * Joins two optional parts with a space and drops whichever is null: ("A", "B") gives "A B",
	 * (null, "B") gives "B", and (null, null) gives an empty string.
	 */
	private static String join(String a, String b) {
		if (a == null) return b == null ? "" : b;
		return b == null ? a : a + " " + b;
	}
}
