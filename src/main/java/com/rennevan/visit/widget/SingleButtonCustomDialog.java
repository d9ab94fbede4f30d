package com.rennevan.visit.widget;

import android.content.Context;

import com.lannevo.tt.R;

/**
 * Tip dialog: title, scrollable message and one button, set with setNegativeButton.
 */
public class SingleButtonCustomDialog extends CustomDialog {

	public SingleButtonCustomDialog(Context context) {
		super(context, R.layout.dlg_custom2);
	}
}
