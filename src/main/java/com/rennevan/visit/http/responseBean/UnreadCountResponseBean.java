/*
 * Wraps a single unread count, ncount, inside the data object rather than sending a bare number.
 */
package com.rennevan.visit.http.responseBean;

public class UnreadCountResponseBean extends NewBaseResponseBean {
	public UnreadData data;
	
	public class UnreadData {
		public int ncount;
	}
	

}
