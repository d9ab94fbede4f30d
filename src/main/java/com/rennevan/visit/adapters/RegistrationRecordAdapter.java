/*
 * Shows registration records, one row each, with hospital and department name, address, a visit
 * time range and a status label derived from several flags. The adapter keeps the list it was
 * given. addMore appends to that same list in place, and setData swaps the reference; both then
 * call notifyDataSetChanged so the list view asks for counts and rows again. getData returns the
 * live list rather than a copy. The status text follows a fixed order of precedence over
 * finishflag, cancleflag, successflag, breakflag and auditflag, and its color then follows the
 * wording of that text.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.RegistrationRecordResponseBean;
import com.rennevan.visit.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class RegistrationRecordAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<RegistrationRecordResponseBean.RegistrationRecordInternResponseBean> mData;

    public RegistrationRecordAdapter(Context context, List<RegistrationRecordResponseBean.RegistrationRecordInternResponseBean> data) {
        mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mData = data;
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

    public void addMore(ArrayList<RegistrationRecordResponseBean.RegistrationRecordInternResponseBean> data) {
        // This appends to whatever list object mData currently refers to, which is the caller's
        // own list, so the caller's list grows as well.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<RegistrationRecordResponseBean.RegistrationRecordInternResponseBean> data) {
        // Only the reference is stored, so later changes the caller makes to data show up here
        // once the adapter is notified.
        mData = data;
        notifyDataSetChanged();
    }

    public List<RegistrationRecordResponseBean.RegistrationRecordInternResponseBean> getData() {
        return mData;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (mData == null) {
            return null;
        }
        final RegistrationRecordResponseBean.RegistrationRecordInternResponseBean registration = mData.get(position);
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_item_my_registration, parent, false);
            holder = new ViewHolder();
            holder.tv_hosname = (TextView) view.findViewById(R.id.tv_hosname);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // When the element is null, the holder's views are left as they are and no text is set.
        if (registration != null) {
            holder.tv_hosname.setText(registration.hosname + "-" + registration.depname);
            holder.tv_address.setText(registration.hoslocation);
            StringBuilder timeBuilder = new StringBuilder();
            // The time reads as getDate1 of the start, a space, getDate2 of the start, a dash,
            // then getDate2 of the end.
            timeBuilder.append(DateUtil.getDate1(registration.docdisstime)).append(" ")
                    .append(DateUtil.getDate2(registration.docdisstime)).append("-").append(DateUtil.getDate2(registration.docdisetime));
            holder.tv_time.setText(timeBuilder.toString());

            String status = "";
            // In both branches, cancellation wins over success, and success wins over audit state.
            // A finished record that was not successful reads as failed unless it was rejected. An
            // unfinished one can instead show approved, rejected or pending. Example: finishflag
            // 0, cancleflag 0, successflag 0 and auditflag "audited" give the approved label.
            if (registration.finishflag == 1) {//已结束
                if (registration.cancleflag == 1) {//取消
                    status = "挂号取消";
                } else {//没有取消
                    if (registration.successflag == 1) {//成功
                        if (registration.breakflag == 1) {//爽约
                            status = "已爽约";
                        } else {
                            status = "就诊完毕";
                        }
                    } else {
                        if (registration.auditflag.equals("unaudit")) {//不通过
                            status = "审核拒绝";
                        } else {
                            status = "预约失败";
                        }
                    }
                }
            } else {//没有结束
                if (registration.cancleflag == 1) {//取消
                    status = "挂号取消";
                } else {//没有取消
                    if (registration.successflag == 1) {//成功
                        if (registration.breakflag == 1) {//爽约
                            status = "已爽约";
                        } else {
                            status = "预约成功";
                        }
                    } else {
                        if (registration.auditflag.equals("audited")) {//审核通过
                            status = "审核通过";
                        } else if (registration.auditflag.equals("unaudit")) {//不通过
                            status = "审核拒绝";
                        } else {//正在审核
                            status = "正在审核";
                        }
                    }
                }
            }
            holder.tv_status.setText(status);
            // Color comes from the wording of the label, so changing a status string can change
            // its color. Labels ending in success, completion or approval are blue. The pending
            // label, which starts with the in-progress word, gets one ARGB color, and cancelled,
            // no-show, rejected and failed labels get another.
            if (status.endsWith("成功") || status.endsWith("完毕") || status.endsWith("通过")) {
                holder.tv_status.setTextColor(Color.BLUE);
            } else if (status.startsWith("正在")) {
                holder.tv_status.setTextColor(0xFFFFA500);
            } else {
                holder.tv_status.setTextColor(0xFFD7D7D7);
            }
        }

        return view;
    }

    class ViewHolder {

        private TextView tv_hosname;
        private TextView tv_time;
        private TextView tv_address;
        private TextView tv_status;
        private View layout_more;

    }

}
