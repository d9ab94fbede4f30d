/*
 * Reply whose data has showflag, title and descs, the same three fields as the submit intro reply.
 */
package com.rennevan.visit.http.responseBean;

public class RegistrationUserCheckIntroResponseBean extends NewBaseResponseBean {
	public RegistrationUserCheckIntroInternalResponseBean data;

	public class RegistrationUserCheckIntroInternalResponseBean {
		public int showflag;
		public String title;
		public String descs;
	}
}
