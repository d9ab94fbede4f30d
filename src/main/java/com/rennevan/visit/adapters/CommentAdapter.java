/*
 * Binds each comment to a row with the commenter's avatar, name, formatted creation time and text.
 * The avatar is requested at size 100 through the shared image helper.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.bean.CommentDetailItemBean;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

/**
 * 话题评论列表：头像、评论人、时间和内容
 */
public class CommentAdapter extends BaseListAdapter<CommentDetailItemBean> {

	public CommentAdapter(Context context, List<CommentDetailItemBean> data) {
		super(context, data, R.layout.layout_comment_item);
	}

	@Override
	protected void bind(View row, CommentDetailItemBean bean) {
		ImageView iv_avatar = ViewHolder.get(row, R.id.iv_avatar);
		TextView nameTv = ViewHolder.get(row, R.id.comment_name_tv);
		TextView timeTv = ViewHolder.get(row, R.id.comment_time_tv);
		TextView contentTv = ViewHolder.get(row, R.id.comment_content_tv);
		// showImage runs on every bind, so a recycled row is always given the current commenter's
		// picture path.
		showImage(iv_avatar, bean.realpath, 100);
		nameTv.setText(bean.uname);
		timeTv.setText(DateUtil.getFormatTime(bean.ctime));
		contentTv.setText(bean.descs);
	}
}
