/*
 * Reply whose data object holds a single descs string, as the intro reply does.
 */
package com.rennevan.visit.http.responseBean;

public class RegistrationNumCheckResponseBean extends NewBaseResponseBean {
	public RegistrationNumCheckInternalResponseBean data;

	public class RegistrationNumCheckInternalResponseBean {
		public String descs;
	}
}
