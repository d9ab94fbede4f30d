package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.CommentDetailItemBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 话题评论列表：头像、评论人、时间和内容
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentDetailItemBean> mData;

	public CommentAdapter(Context context, List<CommentDetailItemBean> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_comment_item, parent, false);
		}
		ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_avatar);
		TextView nameTv = ViewHolder.get(convertView, R.id.comment_name_tv);
		TextView timeTv = ViewHolder.get(convertView, R.id.comment_time_tv);
		TextView contentTv = ViewHolder.get(convertView, R.id.comment_content_tv);
		CommentDetailItemBean bean = mData.get(position);
		StringBuilder sb = new StringBuilder();
		sb.append(APIProtocol.MAP_URL).append("?id=").append(bean.realpath)
				.append("&s=0&w=").append(100).append("&h=").append(100);
		VisitApp.getInstance().getFinalBitmap().display(iv_avatar, sb.toString(), new BitmapDisplayConfig());
		nameTv.setText(bean.uname);
		timeTv.setText(DateUtil.getFormatTime(bean.ctime));
		contentTv.setText(bean.descs);
		return convertView;
	}
}
