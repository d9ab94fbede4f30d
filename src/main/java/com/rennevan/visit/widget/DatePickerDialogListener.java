package com.rennevan.visit.widget;

/**
 * OK of a year-month DatePickerDialog: the chosen month as epoch millis and as "yyyy-M" text.
 */
public interface DatePickerDialogListener {
	public void onClickOk(long time, String text);
}
