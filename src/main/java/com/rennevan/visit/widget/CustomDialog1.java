package com.rennevan.visit.widget;

import android.content.Context;

import com.lannevo.tt.R;

/**
 * CustomDialog with a titled, scrollable, left-aligned message, for longer texts such as notes of
 * a new version.
 */
public class CustomDialog1 extends CustomDialog {

	public CustomDialog1(Context context) {
		super(context, R.layout.dlg_custom1);
	}
}
