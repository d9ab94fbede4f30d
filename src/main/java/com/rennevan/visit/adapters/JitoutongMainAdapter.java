/*
 * Fills rows of questions, each with a title and a one-line summary. getView reuses rows through a
 * ViewHolder tag. When the question has options, the summary is chosen by the question type. When
 * it has none, the question's own summary is shown.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.bean.QuesModel;

import java.util.List;

public class JitoutongMainAdapter extends BaseAdapter {
	private List<QuesModel> mList;
	private Context mContext;
	public JitoutongMainAdapter(Context context,List<QuesModel> list) {
		this.mList = list;
		this.mContext = context;
	}
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_jitoutong_main, null);
			holder = new ViewHolder();
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_summery=(TextView) convertView.findViewById(R.id.tv_summery);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuesModel bean = mList.get(position);
		holder.tv_name.setText(bean.question.title);
		if(null != bean.options && !bean.options.isEmpty()){
			// For types 0 and 1, every option title is followed, when it has sub-options, by a
			// colon and each sub-title ending in 、, and then a space; for example, option A with x
			// and y, then option B, gives A:x、y、 B. For any other type the summary text is not set
			// on this bind.
			switch (bean.question.type) {
				case 0:
				case 1:
					StringBuilder sb = new StringBuilder();
					for (QuesModel.Opts o : bean.options) {
						sb.append(o.title);
						if(o.options != null && !o.options.isEmpty()){
							sb.append(":");
							for (QuesModel.Opts1 o1 : o.options){
								sb.append(o1.title).append("、");
							}
						}
						sb.append(" ");
					}

					holder.tv_summery.setText(sb.toString());
					break;
				case 2:
					// The enclosing check guarantees at least one option, so get(0) exists.
					holder.tv_summery.setText(bean.options.get(0).title);
					break;
			}
		} else {
			holder.tv_summery.setText(bean.question.summary);
		}
		return convertView;
	}
	class  ViewHolder
	{
			TextView tv_name,tv_summery;
	}
}
