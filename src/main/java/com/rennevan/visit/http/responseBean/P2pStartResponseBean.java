/*
 * Reply whose data object holds a single string, the sid.
 */
package com.rennevan.visit.http.responseBean;

public class P2pStartResponseBean extends NewBaseResponseBean {
	public P2pStartInternalResponseBean data;

	public class P2pStartInternalResponseBean {
		public String sid;
	}
}
