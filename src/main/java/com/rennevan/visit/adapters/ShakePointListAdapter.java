/*
 * Lists ShakePoint entries as rows that show each entry's shakecontent. addMore appends to the
 * held list in place and setData swaps the reference, each followed by notifyDataSetChanged. Rows
 * are recycled through a ViewHolder kept in the view tag.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.bean.ShakePoint;

import java.util.List;

public class ShakePointListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ShakePoint> mData;
    private LayoutInflater mInflater;

    public ShakePointListAdapter(Context context, List<ShakePoint> data) {
        mContext = context;
        mData = data;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    public void addMore(List<ShakePoint> data) {
        // This appends to the same list object the caller passed in, so the caller's list grows
        // too.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<ShakePoint> data) {
        // Only the reference is stored, so later changes the caller makes to this list show up
        // here after a notify.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (mData == null) {
            return null;
        }
        if (view == null) {
            view = mInflater.inflate(R.layout.shake_point_item, parent, false);
            holder = new ViewHolder();
            holder.tv_shake_name = (TextView) view.findViewById(R.id.tv_shake_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ShakePoint bean = mData.get(position);
        holder.tv_shake_name.setText(bean.shakecontent);

        return view;
    }

    /**
     * The holder is an instance field, not a local variable, so each getView call overwrites it.
     * Its value only means something during the current bind.
     */
    ViewHolder holder;

    static class ViewHolder {

        TextView tv_shake_name;


    }

}
