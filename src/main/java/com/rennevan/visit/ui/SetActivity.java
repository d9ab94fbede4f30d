/*
 * Settings screen with three entries: about, general settings and logout. Clicks on all three go
 * to the shared onClick. The first two open their activities, and logout asks for confirmation in
 * a CustomDialog whose positive button calls logOut on the VisitApp application.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.widget.CustomDialog;

public class SetActivity extends BaseActivity implements View.OnClickListener {

	private View layout_about_us;
	private View layout_general;
	private Button set_out_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set,
				getString(R.string.my_settings));
		// mContext must be set before any click, because both the intents and the dialog use it as
		// their context.
		mContext = this;
		findViews();
		addListener();

	}

	private void findViews() {
		set_out_bt = (Button) findViewById(R.id.set_out_bt);
		set_out_bt.setOnClickListener(this);
		
		layout_about_us = findViewById(R.id.layout_about_us);
		layout_general = findViewById(R.id.layout_general);
	}

	private void addListener() {
		layout_about_us.setOnClickListener(this);
		layout_general.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent it;
		switch (v.getId()) {
		case R.id.set_out_bt:
			showLogoutDialog();

			break;
		case R.id.layout_about_us:
			it = new Intent();
			it.setClass(mContext, AboutUsActivity.class);
			startActivity(it);
			break;
		// This case has no break and falls into default, which only breaks, so the outcome is the
		// same.
		case R.id.layout_general:
			it = new Intent();
			it.setClass(mContext, GeneralActivity.class);
			startActivity(it);

		default:
			break;
		}
	}

	private void showLogoutDialog() {
		try {
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setTitle(R.string.more_logout_title);
			dialog.setMessage(R.string.exit_login_dialog_message);
			dialog.setPositiveButton(R.string.exit_dialog_ok_btn,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The dialog is dismissed first, and then logOut runs on the VisitApp
							// application instance.
							VisitApp app = (VisitApp) getApplication();
							app.logOut();
						}
					});
			dialog.setNegativeButton(R.string.exit_dialog_cancel_btn,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
