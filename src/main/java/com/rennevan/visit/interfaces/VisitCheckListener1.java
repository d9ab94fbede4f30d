package com.rennevan.visit.interfaces;

import com.rennevan.visit.widget.PageViewFactory1;

/**
 * Reports check changes and chosen times. type is the page's qustype; id is the option id (single
 * choice) or the question id (multiple choice).
 */
public interface VisitCheckListener1 {
	public void OnChecked(int type, int id, PageViewFactory1.resultMap rsm, boolean isChecked);

	public void OnChecked4SingleTime(int type, int qusid, long time);
	
	public void OnChecked4MultiTime(int type, int qusid, long startTime, long endTime);
}
