package com.rennevan.visit.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.responseBean.AboutInfoResponseBean;
import com.rennevan.visit.http.responseBean.UpdateCheckResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.CommonUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog1;

public class AboutUsActivity extends BaseActivity implements OnClickListener {

	private View layout_feed_back, layout_policy, layout_copyright, layout_serve_protocol, layout_introduce,
			layout_check_update;
	private TextView tv_versionName, tv_copyright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity's two-argument setContentView inflates this layout into the shared frame
		// and sets the title, so findViewById below can reach its views.
		setContentView(R.layout.layout_about_us, getString(R.string.about_us));
		mContext = this;
		// findViews must run before addListener, or setOnClickListener would be called on null
		// fields.
		findViews();
		addListener();
	}

	private void findViews() {
		tv_copyright = (TextView) findViewById(R.id.tv_copyright);
		layout_feed_back = findViewById(R.id.layout_feed_back);
		layout_policy = findViewById(R.id.layout_policy);
		layout_copyright = findViewById(R.id.layout_copyright);
		layout_serve_protocol = findViewById(R.id.layout_serve_protocol);
		layout_introduce = findViewById(R.id.layout_introduce);
		layout_check_update = findViewById(R.id.layout_check_update);
		// the app type is fixed at build time
		switch (0) {
		case 1:
			findViewById(R.id.logo_iv).setBackgroundResource(R.drawable.logo_doc);
			break;
		case 2:
			findViewById(R.id.logo_iv).setBackgroundResource(R.drawable.logo_doc_zj);
			break;
		}
		tv_versionName = (TextView) findViewById(R.id.tv_versionName);
		String appNmae = "";
		switch (0) {
		case 0:
			tv_copyright.setText(getString(R.string.app_name));
			break;
		case 1:
			tv_copyright.setText(getString(R.string.app_name_doc));
			break;
		case 2:
			tv_copyright.setText("中医院针灸科");
			break;
		}

		// The version shown is VisitApp.mVersion, the same value the update check sends.
		tv_versionName.setText(appNmae + VisitApp.mVersion);
	}

	private void addListener() {
		layout_feed_back.setOnClickListener(this);
		layout_policy.setOnClickListener(this);
		layout_copyright.setOnClickListener(this);
		layout_serve_protocol.setOnClickListener(this);
		layout_introduce.setOnClickListener(this);
		layout_check_update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_feed_back) { // 意见反馈
			Intent it = new Intent();
			it.setClass(mContext, FeedbackActivity.class);
			startActivity(it);
		} else if (id == R.id.layout_policy) { // 隐私政策
			// The row id travels in ConfigOption.id, but the AboutInfoResponseBean handler opens
			// the page without reading it.
			ConfigOption c = new ConfigOption();
			c.id = R.id.layout_policy;
			mHttpExecutor.executeGetRequest(APIProtocol.ABOUT_US_CPC_URL + "?type=policy", AboutInfoResponseBean.class,
					this, c);
		} else if (id == R.id.layout_copyright) { // 关于版权
			ConfigOption c = new ConfigOption();
			c.id = R.id.layout_copyright;
			mHttpExecutor.executeGetRequest(APIProtocol.ABOUT_US_CPC_URL + "?type=copyright",
					AboutInfoResponseBean.class, this, c);
		} else if (id == R.id.layout_serve_protocol) { // 服务协议
			ConfigOption c = new ConfigOption();
			c.id = R.id.layout_serve_protocol;
			mHttpExecutor.executeGetRequest(APIProtocol.ABOUT_US_CPC_URL + "?type=contract", AboutInfoResponseBean.class,
					this, c);
		} else if (id == R.id.layout_introduce) { // 功能介绍
			// Function notes are looked up by the installed version name from CommonUtil, with no
			// ConfigOption.
			mHttpExecutor.executeGetRequest(
					APIProtocol.ABOUT_US_VERSION_FUNCTION_URL + "?version=" + CommonUtil.getVersionName(this),
					AboutInfoResponseBean.class, this, null);
		} else if (id == R.id.layout_check_update) {
			ConfigOption c = new ConfigOption();
			// Of the requests here, only the update check clears showErrorTip.
			c.showErrorTip = false;
			String type = "";
			// Selector 0 sends apptype=PAT, alongside mtp=1 and the current version.
			switch (0) {
			case 0:
				type = "PAT";
				break;
			case 1:
				type = "DOC";
				break;
			case 2:
				type = "ZJ";
				break;
			}
			mHttpExecutor.executeGetRequest(APIProtocol.UPDATE_CHECK + "?mtp=1&version=" + VisitApp.mVersion
					+ "&apptype=" + type, UpdateCheckResponseBean.class, this, c);
		}
	}

	/**
	 * EventBus hands this event to every registered subscriber, so the posterClass test drops
	 * replies to requests that other screens posted. A nonzero status or null data does nothing.
	 */
	public void onEventMainThread(final UpdateCheckResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0 && event.data != null) {
				switch (event.data.utype) {
				case 0: // no update
					ToastFactory.showToast(getApplicationContext(), "当前已是最新版本");
					break;
				case 1: // optional update
					final CustomDialog1 dialog = new CustomDialog1(this);
					dialog.setTitle("发现新版本:" + event.data.name);
					dialog.setMessage(event.data.descs);
					// The upgrade button is the negative one, and it opens event.data.url with
					// whatever app handles ACTION_VIEW.
					dialog.setNegativeButton("升级", new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.data.url)));
						}
					});
					dialog.setPositiveButton(R.string.exit_dialog_cancel_btn, new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				case 2: // forced update, cancelling closes the page
					final CustomDialog1 dialog1 = new CustomDialog1(this);
					dialog1.setTitle("发现新版本:" + event.data.name);
					dialog1.setMessage(event.data.descs);
					// Because the dialog is not cancelable, back cannot close it; the user can
					// only upgrade or press cancel, and cancel also finishes this activity.
					dialog1.setCancelable(false);
					dialog1.setNegativeButton("升级", new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog1.dismiss();
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.data.url)));
						}
					});
					dialog1.setPositiveButton(R.string.exit_dialog_cancel_btn, new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog1.dismiss();
							AboutUsActivity.this.finish();
						}
					});
					dialog1.show();
					break;
				default:
					break;
				}
			}
		}
	}

	public void onEventMainThread(AboutInfoResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			// A nonzero status shows the server's statusText instead of navigating.
			if (event.status != 0) {
				ToastFactory.showToast(this, event.statusText);
			} else {
				Intent it = new Intent();
				it.setClass(mContext, WebViewActivity.class);
				// data.url is appended to APIProtocol.TEST_SERVER, so it must be a path on that
				// host; the result is passed under the extra key url.
				it.putExtra("url", APIProtocol.TEST_SERVER + event.data.url);
				startActivity(it);
			}
		}
	}

}
