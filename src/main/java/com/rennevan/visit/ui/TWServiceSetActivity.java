/*
 * Edits the text-consultation service described by the bean passed in the "data" extra. The switch
 * starts from bean.oflag and the price field from bean.price. Switching on only reveals the price
 * layout, and the title-bar button then posts an open request with the parsed price. Switching off
 * posts a close request at once. A successful open or close response finishes the screen and posts
 * RefreshTWSetEvent.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.RefreshTWSetEvent;
import com.rennevan.visit.http.requestBean.TWServiceSetCloseRequestBean;
import com.rennevan.visit.http.requestBean.TWServiceSetOpenRequestBean;
import com.rennevan.visit.http.responseBean.MyServiceDetailResponseBean.MyServiceDetailInternalResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

/**
 * 图文服务设置
 * 
 */
@SuppressLint("CutPasteId")
public class TWServiceSetActivity extends BaseActivity {
	/**
	 * Must arrive as the serializable "data" extra; its sid names the service in both requests,
	 * and its oflag and price seed the controls.
	 */
	MyServiceDetailInternalResponseBean bean;

	private CheckBox cb_switch;

	private EditText price_et;

	private View layout_price;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tw_set, "图文咨询");
		bean = (MyServiceDetailInternalResponseBean) getIntent()
				.getSerializableExtra("data");
		// initView must come first because it finds cb_switch and layout_price; the listener is
		// attached after setChecked, so setting the initial state does not send a close request.
		initView();
		cb_switch.setChecked(bean.oflag);
		layout_price.setVisibility(bean.oflag ? View.VISIBLE : View.GONE);
		layout_price.setClickable(true);
		cb_switch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Switching on sends nothing; the service is opened only through the
						// title-bar button with a price.
						if (cb_switch.isChecked()) {
							layout_price.setVisibility(View.VISIBLE);
						} else {
							TWServiceSetCloseRequestBean request = new TWServiceSetCloseRequestBean();
							request.sid = bean.sid;
							mHttpExecutor.executePostRequest(
									APIProtocol.DOC_SERVICE_PT_CLOSE_URL, request,
									NewBaseResponseBean.class,
									TWServiceSetActivity.this, null);
						}
					}
				});

	}

	private void initView() {
		cb_switch = (CheckBox) findViewById(R.id.cb_switch);
		layout_price = findViewById(R.id.layout_price);
		price_et = (EditText) findViewById(R.id.price_et);
		price_et.setText(bean.price + "");
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("开启");
		title_right_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Float.parseFloat rejects text such as "" or "abc", so the toast shows and no
				// request is sent; "12.5" becomes 12.5f.
				float price = 0.0f;
				try {
					price = Float.parseFloat(price_et.getText().toString());
				} catch (Exception e) {
					ToastFactory.showToast(TWServiceSetActivity.this
							.getApplicationContext(), "请输入合法数字");
					return;
				}
				TWServiceSetOpenRequestBean request = new TWServiceSetOpenRequestBean();
				request.price = price;
				request.sid = bean.sid;
				mHttpExecutor.executePostRequest(APIProtocol.DOC_SERVICE_PT_OPEN_URL, request,
						NewBaseResponseBean.class, TWServiceSetActivity.this,
						null);
			}
		});
	}

	public void onEventMainThread(NewBaseResponseBean newBaseResponseBean) {
		if (newBaseResponseBean != null
				&& newBaseResponseBean.requestParams.posterClass == this
						.getClass()) {
			// A non-zero status leaves the screen open with nothing changed.
			if (newBaseResponseBean.status == 0) {
				// Both URLs are handled alike; comparing requestParams.url tells open and close
				// responses apart from any other NewBaseResponseBean.
				if (APIProtocol.DOC_SERVICE_PT_OPEN_URL
						.equals(newBaseResponseBean.requestParams.url)) {
					finish();
					EventBus.getDefault().post(new RefreshTWSetEvent());
				}
				if (APIProtocol.DOC_SERVICE_PT_CLOSE_URL
						.equals(newBaseResponseBean.requestParams.url)) {
					finish();
					EventBus.getDefault().post(new RefreshTWSetEvent());
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
