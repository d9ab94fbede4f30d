/*
 * Its data.status is separate from the inherited top-level status.
 */
package com.rennevan.visit.http.responseBean;

public class SaveCheckResponseBean extends NewBaseResponseBean {
	public SaveCheckInternalResponseBean data;

	public class SaveCheckInternalResponseBean {
		public int status;
	}
}
