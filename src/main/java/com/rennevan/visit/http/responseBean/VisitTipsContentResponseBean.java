/*
 * Holds one tip record in data: a summary text and its int id.
 */
package com.rennevan.visit.http.responseBean;

public class VisitTipsContentResponseBean extends NewBaseResponseBean {

	public VisitTipsContentInternalResponseBean data;

	public class VisitTipsContentInternalResponseBean {
		public String summary;
		public int id;
	}
}
