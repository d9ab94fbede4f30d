/*
 * Uploads the image named by the "filepath" extra to APIProtocol.SF_URL as soon as the screen
 * opens, then waits for replies as event-bus events. Each handler drops events whose posterClass
 * is not this class, so replies to other screens' requests are ignored. A status 0 reply with
 * entries forwards the recognised words to SfResultSuccessActivity. A failure status, a network
 * loss or an empty result goes through handleSfFail instead, which signals SfActivity and closes
 * this screen.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.SfFailEvent;
import com.rennevan.visit.http.NoNetworkEvent;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.http.responseBean.SfListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class SfLoadingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sf_loading, "识方中...");
		String filepath = getIntent().getStringExtra("filepath");
		// If the extra is missing, new File(null) throws a NullPointerException before any request
		// is made.
		mHttpExecutor.executeUploadRequest(APIProtocol.SF_URL, null, new File(filepath), SfListResponseBean.class, this, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		if (requestStatusEvent.requestParams.posterClass != getClass())
			return;

		switch (requestStatusEvent.requestStatus) {
		// Only status 2 counts as a failed request here; other statuses are left to the response
		// handler.
		case 2:// 请求失败
			handleSfFail();
			break;
		default:
			break;
		}
	}

	@Override
	public void onEventMainThread(NoNetworkEvent noNetworkEvent) {
		handleSfFail();
	}

	public void onEventMainThread(SfListResponseBean event) {
		if (null == event)
			return;

		if (event.requestParams.posterClass != getClass())
			return;

		switch (event.status) {
		case 0:
			// A successful reply with no entries is treated like a failure.
			if (event.data == null || event.data.isEmpty()) {
				handleSfFail();
			} else {
				// Only each entry's word is kept. For example, two entries become a two-string
				// list under the "sfresult" extra.
				ArrayList<String> sfresult = new ArrayList<String>();
				for (SfListResponseBean.SfListInternResponseBean bean : event.data) {
					sfresult.add(bean.word);
				}
				Intent intent = new Intent(this, SfResultSuccessActivity.class);
				intent.putExtra("sfresult", sfresult);
				startActivity(intent);
				finish();
			}
			break;
		// Status 1002 leaves this screen open and does nothing.
		case 1002:
			break;
		default:
			handleSfFail();
			break;
		}
	}

	private void handleSfFail() {
		// The event is posted before finish so that SfActivity, which is underneath, shows its
		// retry dialog.
		EventBus.getDefault().post(new SfFailEvent());
		finish();
	}
}
