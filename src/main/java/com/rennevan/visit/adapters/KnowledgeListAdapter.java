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
import com.rennevan.visit.http.responseBean.KnowledgeListResponseBean.KnowledgeListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 知识文章列表：配图、标题、摘要、作者和日期
 */
public class KnowledgeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<KnowledgeListInternalResponseBean> mData;

	public KnowledgeListAdapter(Context context, List<KnowledgeListInternalResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.knowledge_item, parent, false);
		}
		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_summary = ViewHolder.get(convertView, R.id.tv_summary);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		KnowledgeListInternalResponseBean bean = mData.get(position);
		if (bean.realpath == null || bean.realpath.length() == 0) {
			iv_icon.setVisibility(View.GONE);
		} else {
			iv_icon.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			sb.append(APIProtocol.MAP_URL).append("?id=").append(bean.realpath)
					.append("&s=0&w=").append(200).append("&h=").append(200);
			VisitApp.getInstance().getFinalBitmap().display(iv_icon, sb.toString(), new BitmapDisplayConfig());
		}
		tv_title.setText(bean.title);
		tv_summary.setText(bean.summary);
		tv_name.setText(bean.name);
		tv_time.setText(DateUtil.getDate(bean.ctime));
		return convertView;
	}
}
