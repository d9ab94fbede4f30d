package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * Image grid of one topic: each cell shows the picture whose id is in the list.
 */
public class GridAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mImgs;

	public GridAdapter(Context context, List<String> imgs) {
		mContext = context;
		mImgs = imgs;
	}

	@Override
	public int getCount() {
		return mImgs == null ? 0 : mImgs.size();
	}

	@Override
	public Object getItem(int position) {
		return mImgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_layout, parent, false);
		}
		ImageView image = ViewHolder.get(convertView, R.id.item_image);
		StringBuilder sb = new StringBuilder();
		sb.append(APIProtocol.MAP_URL).append("?id=").append(mImgs.get(position))
				.append("&s=0&w=").append(200).append("&h=").append(200);
		VisitApp.getInstance().getFinalBitmap().display(image, sb.toString(), new BitmapDisplayConfig());
		return convertView;
	}
}
