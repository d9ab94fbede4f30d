package com.rennevan.visit.widget;

import android.app.Dialog;
import android.content.Context;

import com.lannevo.tt.R;

/**
 * Spinner with "加载中..." shown while a request runs.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		CustomDialog.frame(this, R.layout.dlg_loading, 0).setDimAmount(0f);
	}

	/** Dismisses the dialog if it is showing; a window already gone with its activity is ignored. */
	public void close() {
		if (isShowing()) {
			try {
				dismiss();
			} catch (IllegalArgumentException e) {
				// the activity's window was already removed
			}
		}
	}
}
