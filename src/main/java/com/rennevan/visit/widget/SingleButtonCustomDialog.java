package com.rennevan.visit.widget;

import android.content.Context;

/**
 * Tip dialog: title, scrollable message and one full-width button, set with setNegativeButton.
 */
public class SingleButtonCustomDialog extends CustomDialog1 {

	public SingleButtonCustomDialog(Context context) {
		super(context);
	}
}
