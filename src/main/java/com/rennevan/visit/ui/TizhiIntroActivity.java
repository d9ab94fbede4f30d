/*
 * Shows the detail text for one category chosen by the "name" and "tztype" extras. The header is
 * filled from the extras at once. A GET keyed by tztype then fills six section views and replaces
 * the title with the server's name.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.TizhiIntroResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

@SuppressLint("CutPasteId")
public class TizhiIntroActivity extends BaseActivity implements View.OnClickListener {
	
	
	private TextView tv_tizhi_title;
	private TextView tv_tizhi_summary;
	private TextView tv_tizhi_type;
	private String name;
	private String tztype;
	private int tid;
	private TextView tv_zttz;
	private TextView tv_xttz;
	private TextView tv_cjbx;
	private TextView tv_xltz;
	private TextView tv_fbqx;
	private TextView tv_synl;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tizhi_intro, "体质明细");
		
		
		// A missing tztype extra shows as "[null]" and is sent as the literal query value "null".
		name = getIntent().getStringExtra("name");
		tztype = getIntent().getStringExtra("tztype");
		initView();
		// initView must run first, because the response handler writes into the views it looks up.
		postRequest();
	}

	private void initView() {
		
		tv_tizhi_title = (TextView) findViewById(R.id.tv_tizhi_title);
		tv_tizhi_title.setText(name);
		tv_tizhi_summary = (TextView) findViewById(R.id.tv_tizhi_summary);
		
		tv_tizhi_type = (TextView) findViewById(R.id.tv_tizhi_type);
		tv_tizhi_type.setText("["+tztype+"]");
		
		tv_zttz = (TextView) findViewById(R.id.tv_zttz);
		tv_xttz = (TextView) findViewById(R.id.tv_xttz);
		tv_cjbx = (TextView) findViewById(R.id.tv_cjbx);
		tv_xltz = (TextView) findViewById(R.id.tv_xltz);
		tv_fbqx = (TextView) findViewById(R.id.tv_fbqx);
		tv_synl = (TextView) findViewById(R.id.tv_synl);
	}

	@Override
	public void onClick(View v) {
	}

	private void postRequest() {
		mHttpExecutor.executeGetRequest(APIProtocol.TIZHI_SIGNAL_DETAIL_URL+"?tztype="+tztype, TizhiIntroResponseBean.class, this, null);
	}

	public void onEventMainThread(TizhiIntroResponseBean event) {
		// On a non-zero status or empty data, the header taken from the extras stays as it was.
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0)
			return;
		if (event.data==null) {
			return;
		}
		
		TizhiIntroResponseBean.TizhiIntroInternalResponseBean bean = event.data;
		
		tv_cjbx.setText(bean.cjbx);
		tv_fbqx.setText(bean.fbqx);
		// Replaces the name taken from the intent with the server's value.
		tv_tizhi_title.setText(bean.name);
		tv_tizhi_summary.setText(bean.qxxty);
		tv_synl.setText(bean.synl);
		// The server field xltx fills the tv_xltz view.
		tv_xltz.setText(bean.xltx);
		tv_xttz.setText(bean.xttz);
		tv_zttz.setText(bean.zttz);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
