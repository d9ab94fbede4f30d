/*
 * Reply with a title and descs text plus an integer showflag, shaped like the user-check intro
 * reply.
 */
package com.rennevan.visit.http.responseBean;

public class RegistrationSubmitIntroResponseBean extends NewBaseResponseBean {
	public RegistrationSubmitIntroInternalResponseBean data;

	public class RegistrationSubmitIntroInternalResponseBean {
		public int showflag;
		public String title;
		public String descs;
	}
}
