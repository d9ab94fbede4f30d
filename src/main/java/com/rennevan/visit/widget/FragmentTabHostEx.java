package com.rennevan.visit.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * Tab host whose tabs are fragments shown in the container given to setup.
 */
public class FragmentTabHostEx extends FragmentTabHost {

	public FragmentTabHostEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
