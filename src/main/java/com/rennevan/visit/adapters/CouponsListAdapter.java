/*
 * Binds coupon beans to list rows: each row shows the bean's origin as the title, an
 * amount-and-name summary, and an icon picked by the bean's type code. The list is kept by
 * reference. addMore appends to that same list object, while setData replaces it with a new one.
 * Both call notifyDataSetChanged so the list view asks again for the count and the rows.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.CouponListResponseBean.CouponListInternalResponseBean;

import java.util.ArrayList;
import java.util.List;

public class CouponsListAdapter extends BaseAdapter {

	private Context mContext; 

	private LayoutInflater mInflater; 

	/**
	 * Backing list, held by reference, so addMore changes the list object the caller passed in.
	 */
	private List<CouponListInternalResponseBean> mData; 
	
	public CouponsListAdapter(Context context, List<CouponListInternalResponseBean> data) { 
		mContext = context; 
		mInflater = (LayoutInflater) mContext 
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		mData = data; 
	}

	@Override 
	public int getCount() { 
		return mData.size(); 
	} 

	@Override 
	public Object getItem(int position) { 
		return mData.get(position); 
	}

	@Override 
	public long getItemId(int position) { 
		// The row index serves as the id, so an id follows the position rather than the coupon.
		return position; 
	} 

	public void addMore(ArrayList<CouponListInternalResponseBean> list) { 
		mData.addAll(list); 
		notifyDataSetChanged(); 
	}

	public void setData(ArrayList<CouponListInternalResponseBean> data) { 
		mData = data; 
		notifyDataSetChanged(); 
	} 

	public List<CouponListInternalResponseBean> getData() { 
		return mData; 
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) { 
		if (mData == null) { 
			return null; 
		} 

		CouponListInternalResponseBean bean = mData.get(position); 
		ViewHolder vh = null; 
		if (convertView == null) { 
			// Inflating against the parent with attachToRoot false applies the parent's layout
			// params without adding the row to it twice.
			convertView = mInflater.inflate(R.layout.layout_item_coupons, parent, false); 
			vh = new ViewHolder(); 
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title); 
			vh.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary); 
			vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(vh); 
		} else { 
			vh = (ViewHolder) convertView.getTag(); 
		} 

		if (bean != null) { 
			vh.tv_title.setText(bean.origin); 
			// For cmoney 5 and cname X the summary reads "5元X": the amount and the unit come
			// first, then the name, with no space between them.
			vh.tv_summary.setText(new StringBuilder(bean.cmoney + "元").append(bean.cname).toString()); 
			
			// Only these two type codes set an icon here; for any other code the image view keeps
			// whatever it currently shows.
			if ("TLQ".equals(bean.ctype)) {
				vh.iv_icon.setImageResource(R.drawable.icon_money);
			} else if ("GYQ".equals(bean.ctype)) {
				vh.iv_icon.setImageResource(R.drawable.icon_coupon);
			}
		} 

		return convertView; 
	} 

	class ViewHolder { 
		TextView tv_title, tv_summary;
		ImageView iv_icon;
	} 
}
