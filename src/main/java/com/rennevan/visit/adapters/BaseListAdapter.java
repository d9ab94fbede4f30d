/*
 * Supplies Android lists with rows built from one layout resource. getView inflates a row only
 * when the list passes no recycled view, then gives the row and its item to the subclass's bind,
 * which fills the row's views. showImage turns a stored path and a pixel size into a URL through
 * TextUtil and displays it through the app-wide bitmap loader.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.util.TextUtil;

import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * A list over data whose rows are one layout, inflated once per row and bound to their item by bind.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mData;
	private int mLayout;

	protected BaseListAdapter(Context context, List<T> data, int layout) {
		mContext = context;
		mData = data;
		mLayout = layout;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and attach set to false gives the row the parent's layout
			// params while leaving the list to add it.
			convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		}
		bind(convertView, mData.get(position));
		return convertView;
	}

	protected abstract void bind(View row, T bean);

	static void showImage(ImageView view, String realpath, int size) {
		VisitApp.getInstance().getFinalBitmap().display(view, TextUtil.getPicUrl(realpath, size), new BitmapDisplayConfig());
	}
}
