/*
 * Reply whose data object holds a single descs string.
 */
package com.rennevan.visit.http.responseBean;

public class RegistrationIntroResponseBean extends NewBaseResponseBean {
	public RegistrationIntroInternalResponseBean data;

	public class RegistrationIntroInternalResponseBean {
		public String descs;
	}
}
