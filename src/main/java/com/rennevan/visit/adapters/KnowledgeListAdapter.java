/*
 * Binds each article to a row with an optional picture, title, summary, author name and creation
 * date.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.KnowledgeListResponseBean.KnowledgeListInternalResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 知识文章列表：配图、标题、摘要、作者和日期
 */
public class KnowledgeListAdapter extends BaseListAdapter<KnowledgeListInternalResponseBean> {

	public KnowledgeListAdapter(Context context, List<KnowledgeListInternalResponseBean> data) {
		super(context, data, R.layout.knowledge_item);
	}

	@Override
	protected void bind(View row, KnowledgeListInternalResponseBean bean) {
		ImageView iv_icon = ViewHolder.get(row, R.id.iv_icon);
		TextView tv_title = ViewHolder.get(row, R.id.tv_title);
		TextView tv_summary = ViewHolder.get(row, R.id.tv_summary);
		TextView tv_name = ViewHolder.get(row, R.id.tv_name);
		TextView tv_time = ViewHolder.get(row, R.id.tv_time);
		// A null or empty path hides the picture. The VISIBLE branch is needed too: a recycled row
		// that was hidden for an earlier item would otherwise stay hidden. Pictures are requested
		// at size 200.
		if (bean.realpath == null || bean.realpath.length() == 0) {
			iv_icon.setVisibility(View.GONE);
		} else {
			iv_icon.setVisibility(View.VISIBLE);
			showImage(iv_icon, bean.realpath, 200);
		}
		tv_title.setText(bean.title);
		tv_summary.setText(bean.summary);
		tv_name.setText(bean.name);
		tv_time.setText(DateUtil.getDate(bean.ctime));
	}
}
