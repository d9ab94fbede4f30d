/*
 * Wraps one boolean cflag in data, which reads false if never set.
 */
package com.rennevan.visit.http.responseBean;

public class VisitTipsCheckResponseBean extends NewBaseResponseBean {
	
	public VisitTipsCheckInternalResponseBean data;
	
	public class VisitTipsCheckInternalResponseBean{
		public boolean cflag;
	}
}
