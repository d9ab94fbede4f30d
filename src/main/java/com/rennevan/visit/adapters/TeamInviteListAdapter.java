/*
 * Shows pending requests to join a team: each row loads an avatar image through FinalBitmap from a
 * MAP_URL query built from the request's arealpath, and shows the requester fields and the team
 * name. The agree and reject buttons build the same audit payload from the row's adocuid, tkey and
 * id: Gson serializes it, it is Base64-encoded, and it is posted in the audits field to the
 * approve or the reject URL through the app's shared http executor. The adapter itself does not
 * change or remove the row after a click.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.TeamInviteAuditModel;
import com.rennevan.visit.http.requestBean.TeamInviteAuditSubmitRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.TeamInviteListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 团队邀请列表适配器
 */
public class TeamInviteListAdapter extends BaseAdapter {

	private Context mContext;
	private List<TeamInviteListResponseBean.TeamInviteListInternalResponseBean> mList;
	/**
	 * One FinalBitmap instance, created from the context, loads every avatar in this list.
	 */
	private FinalBitmap finalBitmap;
	
	public TeamInviteListAdapter(Context mContext,
			List<TeamInviteListResponseBean.TeamInviteListInternalResponseBean> mList) {
		this.mList = mList;
		this.mContext = mContext;
		finalBitmap = FinalBitmap.create(this.mContext);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so getView is never asked for a row and never reads the
		// null list.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_team_invite_item, null);
			holder = new ViewHolder();
			holder.iv_headview = (CircleImageView) convertView.findViewById(R.id.iv_headview);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			holder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
			holder.agreeBtn = (Button) convertView.findViewById(R.id.agree_bt);
			holder.rejectBtn = (Button) convertView.findViewById(R.id.reject_bt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final TeamInviteListResponseBean.TeamInviteListInternalResponseBean bean = mList.get(position);
		StringBuilder sb = new StringBuilder();
		// The avatar URL takes the form MAP_URL?id=<arealpath>&s=0&w=200&h=200, requesting a
		// 200×200 image.
		sb.append(APIProtocol.MAP_URL).append("?id=").append(bean.arealpath).append("&s=").append(0)
		  .append("&w=").append(200).append("&h=").append(200);
		finalBitmap.display(holder.iv_headview, sb.toString(), new BitmapDisplayConfig());
		
		holder.tv_name.setText(bean.adocuid);
		holder.tv_position.setText(bean.adocname);
		holder.tv_job.setText("申请加入"+bean.tname);
		
		// Listeners are reattached on every bind and capture this row's final bean, so a recycled
		// row's buttons act on the request it currently shows.
		holder.agreeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TeamInviteAuditModel model = new TeamInviteAuditModel();
				model.adocuid = bean.adocuid;
				model.tkey = bean.tkey;
				model.aid = bean.id;
				
				Gson gson = new Gson();
				String jsonStr = gson.toJson(model);
				// The JSON bytes are Base64-encoded with the DEFAULT flags, which wrap lines, so
				// the encoded text can contain newline characters.
				jsonStr = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
				
				TeamInviteAuditSubmitRequestBean p = new TeamInviteAuditSubmitRequestBean();
				p.audits = jsonStr;
				// The context is passed as the poster of the request, and no response handler is
				// registered by this adapter.
				VisitApp.getInstance().httpExecutor.executePostRequest(
						APIProtocol.TEAM_INVITE_AUDIT_URL, p,
						NewBaseResponseBean.class, mContext, null);
			}
		});
		
		// Rejecting sends the same encoded payload as agreeing; only the target URL differs.
		holder.rejectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TeamInviteAuditModel model = new TeamInviteAuditModel();
				model.adocuid = bean.adocuid;
				model.tkey = bean.tkey;
				model.aid = bean.id;
				
				Gson gson = new Gson();
				String jsonStr = gson.toJson(model);
				jsonStr = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
				
				TeamInviteAuditSubmitRequestBean p = new TeamInviteAuditSubmitRequestBean();
				p.audits = jsonStr;
				VisitApp.getInstance().httpExecutor.executePostRequest(
						APIProtocol.TEAM_INVITE_UNAUDIT_URL, p,
						NewBaseResponseBean.class, mContext, null);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Row views found once per inflated row and reused through the view tag.
	 */
	class ViewHolder{
		CircleImageView iv_headview;
		TextView tv_name, tv_position, tv_job;
		Button agreeBtn, rejectBtn;
	}

}
