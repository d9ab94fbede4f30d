package com.rennevan.visit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.lannevo.tt.R;

/**
 * Gender choice: the positive button is 男 and the negative one 女; index 0 or 1 marks the current
 * choice. Tapping a choice calls its listener.
 */
public class SexSelectDialog extends Dialog {

	private RadioButton mManButton;
	private RadioButton mWomenButton;

	public SexSelectDialog(Context context, int index) {
		super(context);
		CustomDialog.frame(this, R.layout.gender_dialog, 0.8f);
		mManButton = (RadioButton) findViewById(R.id.radio_man);
		mWomenButton = (RadioButton) findViewById(R.id.radio_women);
		mManButton.setChecked(index == 0);
		mWomenButton.setChecked(index == 1);
	}

	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		mManButton.setText(text);
		mManButton.setOnClickListener(listener);
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		mWomenButton.setText(text);
		mWomenButton.setOnClickListener(listener);
	}
}
