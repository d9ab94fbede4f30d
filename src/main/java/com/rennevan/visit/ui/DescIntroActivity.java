/*
 * Fetches a description text for the signed-in user and shows it in a single TextView. The request
 * built in onCreate carries the uid and the fdes and sdes extras. The reply handler shows either
 * the text or the server's message.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.DescResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

public class DescIntroActivity extends BaseActivity {

	private TextView tv_desc_intro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_desc_intro, "查看说明");
		mContext = this;
		findViews();
		if (getIntent() != null) {
			// A missing extra is sent as 0.
			int fdes = getIntent().getIntExtra("fdes", 0);
			int sdes = getIntent().getIntExtra("sdes", 0);
			mHttpExecutor.executeGetRequest(APIProtocol.DOC_GH_IMG_DESCRIPTION
					+ "?uid=" + VisitApp.getUserInfo().getUid() + "&fdes="
					+ fdes + "&sdes=" + sdes, DescResponseBean.class,
					DescIntroActivity.this, null);
		}
	}

	private void findViews() {
		tv_desc_intro = (TextView) findViewById(R.id.tv_desc_intro);
	}

	public void onEventMainThread(DescResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == getClass()) {
			// On a non-zero status the text view keeps its layout text, and a toast appears only
			// if the server supplied a message.
			if (event.status != 0) {
				if (!TextUtils.isEmpty(event.statusText)) {
					ToastFactory.showToast(this,
							event.statusText);
				}
			} else {
				tv_desc_intro.setText(event.data.descs);
			}
		}
	}

}
