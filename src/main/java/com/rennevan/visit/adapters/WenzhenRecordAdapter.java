/*
 * Binds each consultation record row with four texts. The name comes from the overridable name
 * hook and the creation time is formatted by DateUtil.getDateHm. The chief complaint follows a
 * fixed label, and the progress text is picked from two flags.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.WenzhenRecordListResponseBean.WenzhenRecordListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 患者的问诊记录：医生、日期、主诉和进度
 */
public class WenzhenRecordAdapter extends BaseListAdapter<WenzhenRecordListInternalResponseBean> {

	public WenzhenRecordAdapter(Context context, List<WenzhenRecordListInternalResponseBean> data) {
		super(context, data, R.layout.layout_wenzhen_record_item);
	}

	@Override
	protected void bind(View row, WenzhenRecordListInternalResponseBean bean) {
		TextView tv_name = ViewHolder.get(row, R.id.tv_name);
		TextView tv_time = ViewHolder.get(row, R.id.tv_time);
		TextView tv_content = ViewHolder.get(row, R.id.tv_content);
		TextView tv_status = ViewHolder.get(row, R.id.tv_status);
		// Subclasses choose whose name appears by overriding name.
		tv_name.setText(name(bean));
		tv_time.setText(DateUtil.getDateHm(bean.ctime));
		// A null zhusu shows the label alone instead of the text "null" that string concatenation
		// would produce.
		tv_content.setText("主诉：" + (bean.zhusu == null ? "" : bean.zhusu));
		// successflag 1: questionnaire sent; finishflag 1: the doctor's interpretation is done.
		if (bean.successflag != 1) {
			// Any successflag other than 1 takes precedence over finishflag. For example,
			// successflag 0 with finishflag 1 still shows the unfinished text.
			tv_status.setText("问诊单未完成");
		} else if (bean.finishflag == 1) {
			tv_status.setText("已解读");
		} else {
			tv_status.setText("待解读");
		}
	}

	/**
	 * Returns the doctor name here; YhzxRecordAdapter overrides it to return the patient name.
	 */
	protected String name(WenzhenRecordListInternalResponseBean bean) {
		return bean.docname;
	}
}
