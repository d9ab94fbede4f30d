package com.rennevan.visit.http.responseBean;

/**
 * Whether the user may book: ghflag 1 yes; otherwise type "nosginfo", "sginfoauditing" or
 * "ghing" with descs to show.
 */
public class RegistrationCheckResponseBean extends NewBaseResponseBean {
	public RegistrationCheckInternalResponseBean data;

	public class RegistrationCheckInternalResponseBean {
		public int ghflag;
		public String type;
		public String descs;
	}
}
