/*
 * Response whose data wraps a single content string.
 */
package com.rennevan.visit.http.responseBean;

public class RjContentResponseBean extends NewBaseResponseBean {
	public RjContentInternalResponseBean data;

	public class RjContentInternalResponseBean {
		public String content;
	}
}
