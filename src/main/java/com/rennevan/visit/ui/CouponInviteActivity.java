/*
 * Shows the coupon rules for inviting friends and lets the user copy an invite code or share an
 * invitation. onCreate binds seven text views, requests the rule data, and sets the top-bar button
 * to request share content. Each response comes back through its own onEventMainThread overload,
 * which ignores events from other classes, a non-zero status or null data. The rule handler fills
 * the texts and only then attaches the copy button's listener, so tapping copy does nothing before
 * the rules arrive.
 */
package com.rennevan.visit.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.CouponRuleResponseBean;
import com.rennevan.visit.http.responseBean.CouponShareResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

public class CouponInviteActivity extends BaseActivity {

	TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	private TextView tv7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_coupon_invite, "邀请好友");
		tv1 = (TextView)findViewById(R.id.tv_1);
		tv2 = (TextView)findViewById(R.id.tv_2);
		tv3 = (TextView)findViewById(R.id.tv_3);
		tv4 = (TextView)findViewById(R.id.tv_4);
		tv5 = (TextView)findViewById(R.id.tv_5);
		tv6 = (TextView)findViewById(R.id.tv_6);
		tv7 = (TextView)findViewById(R.id.tv_7);
		searchBt.setVisibility(View.VISIBLE);
		searchBt.setBackgroundResource(R.drawable.topbar_share_selector);
		searchBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.SHARE_DETAIL_GET_URL).append("?type=SHARE").toString(), 
						CouponShareResponseBean.class, CouponInviteActivity.this, null);
			}
		});
		mHttpExecutor.executeGetRequest(APIProtocol.COUPOUS_INVITE_RULE_URL, CouponRuleResponseBean.class, this, null);
	}

	/**
	 * Each successful rule response sets the copy button's listener again, so it copies the invite
	 * code from the latest response.
	 */
	public void onEventMainThread(final CouponRuleResponseBean event) {
		if (event == null || event.requestParams.posterClass != this.getClass())
			return;
		if (event.status == 0) {
			if (event.data != null) {
				tv1.setText("每成功邀请"+"1人消费");
				tv2.setText("您即可获取"+event.data.invitemoney+"元优惠券");
				tv3.setText("满"+"5人消费，还可额外获得"+event.data.fpmoney+"元");
				tv4.setText("已邀请"+" "+event.data.invitenumber+" 人");
				tv5.setText("累计收益"+event.data.infinitemoney+"元");
				tv6.setText("好友完成注册，也将获取新用户"+event.data.userregmoney+"元大礼包");
				tv7.setText(event.data.invitecode);
				View copyBt = findViewById(R.id.copy_bt);
				copyBt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The code is trimmed inside copy before it is placed on the clipboard.
						copy(event.data.invitecode);
						ToastFactory.showToast(getApplicationContext(), "已复制到剪切板");
					}
				});
			}
		}
	}
	
	public void onEventMainThread(final CouponShareResponseBean event) {
		if (event == null || event.requestParams.posterClass != this.getClass())
			return;
		if (event.status == 0) {
			if (event.data != null) {
				// The share image URL passes realpath as id, and the float size values are written
				// as "100.0".
				StringBuilder sb = new StringBuilder();
				sb.append(APIProtocol.MAP_URL)
						.append("?id=").append(event.data.realpath)
						.append("&s=0")
						.append("&w=").append(100.0F)
				.append("&h=").append(100.0F);
				String imageUrl = sb.toString();
				OnekeyShare oks = new OnekeyShare();
		         oks.disableSSOWhenAuthorize();
				 //关闭sso授权
		         oks.setTitle(event.data.title);
		         oks.setText(event.data.content);
		         oks.setImageUrl(imageUrl);
		         oks.setUrl(event.data.url);
		         oks.show(mContext);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void copy(String content) {
		// Uses the android.content ClipboardManager's text-only setText, which is deprecated;
		// hence the suppression on this method.
		ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);  
		cmb.setText(content.trim());  
	}
}
