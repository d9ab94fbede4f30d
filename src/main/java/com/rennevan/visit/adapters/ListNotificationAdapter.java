/*
 * Fills notification rows with a sender logo, sender name, description, formatted time and an
 * unread marker. The data list is held by reference: addMore appends to it and setData replaces
 * it, each calling notifyDataSetChanged so the list redraws. getView reuses rows through a
 * ViewHolder tag. It shows a default head background when the item has no logo path and otherwise
 * loads the logo through the app-wide FinalBitmap.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.NotificationBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class ListNotificationAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<NotificationBean> mData;
	private ImageLoader mImageLoader;

	/**
	 * Delegates to the four-argument constructor with showTitle true and isLatest false.
	 */
	public ListNotificationAdapter(Context context,
			List<NotificationBean> mData) {
		this(context, mData, true,false);
	}

	public ListNotificationAdapter(Context context,
			List<NotificationBean> mData, boolean showTitle,boolean isLatest) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = mData;
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	public int getCount() {
		// mData must be non-null before the list asks for its size.
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	public void addMore(ArrayList<NotificationBean> datas) {
		// Appends to the held list itself, so a list the caller passed in or got from getData
		// grows too; that list must support addAll.
		mData.addAll(datas);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<NotificationBean> data) {
		// Swaps in the new reference; later addMore calls append to this list.
		mData = data;
		notifyDataSetChanged();
	}

	public List<NotificationBean> getData() {
		// Returns the live list rather than a copy, so edits through it need notifyDataSetChanged
		// to show.
		return mData;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A null list gives no row view at all.
		if (mData == null)
			return null;

		NotificationBean info = mData.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notificationitem, parent,false);
			holder = new ViewHolder();
			holder.logoUrl = (ImageView) convertView.findViewById(R.id.logoUrl);
			holder.isRead = (ImageView) convertView.findViewById(R.id.isRead);
			holder.tv_noti_title = (TextView) convertView
					.findViewById(R.id.tv_noti_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contents = (TextView) convertView.findViewById(R.id.contents);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (info != null) {
			// With no logo path, the image is cleared and the default head becomes the background,
			// so a recycled row does not show an earlier sender's logo.
			if(TextUtil.isEmpty(info.srealpath)){
				holder.logoUrl.setImageDrawable(null);
				holder.logoUrl.setBackgroundResource(R.drawable.head_default);
			}else {
				FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
				StringBuilder sb = new StringBuilder();
				sb.append(APIProtocol.MAP_URL);
				sb.append("?id=");
				sb.append(info.srealpath);
				sb.append("&s=0");
				sb.append("&w=");
				// Appending the float 100.0F writes 100.0, so this URL ends in w=100.0&h=100.0,
				// unlike the integer sizes elsewhere.
				sb.append(100.0F);
				sb.append("&h=");
				sb.append(100.0F);

				BitmapDisplayConfig config = new BitmapDisplayConfig();
				finalBitmap.display(holder.logoUrl,sb.toString(),config);



			}
			holder.tv_noti_title.setText(info.sname);
			holder.contents.setText(info.descs);
			holder.tv_time.setText(DateUtil.getDate(info.ctime));
			// readflag 0 shows the unread marker; any other value hides it.
			if(info.readflag==0){
				holder.isRead.setVisibility(View.VISIBLE);
			}else {
				holder.isRead.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView logoUrl,isRead;
		TextView tv_noti_title;
		TextView tv_time;
		TextView contents;
	}
}
