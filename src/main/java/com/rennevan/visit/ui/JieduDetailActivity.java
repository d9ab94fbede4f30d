/*
 * Fetches one interpretation record by the "oid" extra with a GET request and shows its content
 * text in a single TextView once the response arrives on the event bus.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.http.responseBean.JieduDetailResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

/**
 * 解读详细内容
 */
public class JieduDetailActivity extends BaseActivity {
	private String oid;
	private TextView tv1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oid = getIntent().getStringExtra("oid");
		setContentView(R.layout.layout_jiedu_item_detail, "解读明细");
		tv1 = (TextView) findViewById(R.id.tv_1);
		mHttpExecutor.executeGetRequest(APIProtocol.PT_DOC_JDWZD_GET_URL + "?oid=" + oid,
				JieduDetailResponseBean.class, this, null);

	}

	public void onEventMainThread(JieduDetailResponseBean event) {
		// Only a successful reply (status 0) to a request posted by this class is shown; when data
		// is null the text stays empty.
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0) {
			if (event.data != null) {
				tv1.setText(event.data.content);
			}
		}
	}
}
