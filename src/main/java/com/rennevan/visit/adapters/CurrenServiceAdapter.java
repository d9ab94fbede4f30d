package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.CurrentServiceListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 咨询服务列表：医生看到购买服务的患者，患者看到提供服务的医生
 */
public class CurrenServiceAdapter extends BaseAdapter {

	private Context mContext;
	private List<CurrentServiceListInternalResponseBean> mData;

	public CurrenServiceAdapter(Context context, List<CurrentServiceListInternalResponseBean> data) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_current_service_item, parent, false);
		}
		CircleImageView iv_headview = ViewHolder.get(convertView, R.id.iv_headview);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView stype = ViewHolder.get(convertView, R.id.stype);
		TextView tv_hos = ViewHolder.get(convertView, R.id.tv_hos);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
		CurrentServiceListInternalResponseBean bean = mData.get(position);

		String realpath;
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			realpath = bean.buyerrealpath;
			tv_name.setText(bean.buyername);
			tv_hos.setText(bean.buyerdis == null ? "" : bean.buyerdis);
		} else {
			realpath = bean.sellerrealpath;
			tv_name.setText(bean.sellername);
			tv_hos.setText(join(bean.sellerhos, bean.sellerdep));
		}
		StringBuilder sb = new StringBuilder();
		sb.append(APIProtocol.MAP_URL).append("?id=").append(realpath)
				.append("&s=0&w=").append(100).append("&h=").append(100);
		VisitApp.getInstance().getFinalBitmap().display(iv_headview, sb.toString(), new BitmapDisplayConfig());

		stype.setText(bean.stypename);
		tv_content.setText(bean.content);
		tv_time.setText(DateUtil.getFormatTime(bean.ctime));
		tv_status.setText(bean.statusdescs);
		return convertView;
	}

	private static String join(String a, String b) {
		if (a == null) return b == null ? "" : b;
		return b == null ? a : a + " " + b;
	}
}
