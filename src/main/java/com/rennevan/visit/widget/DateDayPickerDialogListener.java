package com.rennevan.visit.widget;

/**
 * OK of a year-month-day DatePickerDialog: the date and the three wheel positions.
 */
public interface DateDayPickerDialogListener {
	public void onClickDayOk(int year, int month, int day, int yearPos, int monthPos, int dayPos);
}
