package com.rennevan.visit.interfaces;

import com.rennevan.visit.widget.PageViewFactory1;

/**
 * Reports check changes and chosen times for the item at index.
 */
public interface VisitCheckListener1 {
	public void OnChecked(int index, int type, PageViewFactory1.resultMap rsm, boolean isChecked);

	public void OnChecked4SingleTime(int index, int type, long time);
	
	public void OnChecked4MultiTime(int index, int type, long startTime,long endTime);
}
