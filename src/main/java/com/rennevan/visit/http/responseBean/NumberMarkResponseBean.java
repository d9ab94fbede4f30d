/*
 * Response whose data holds four int counts: wnumber, dnumber, tznumber and mnumber.
 */
package com.rennevan.visit.http.responseBean;

public class NumberMarkResponseBean extends NewBaseResponseBean {
	public NumberMarkInternalResponseBean data;

	public class NumberMarkInternalResponseBean {
		public int wnumber, dnumber, tznumber, mnumber;
	}
}
