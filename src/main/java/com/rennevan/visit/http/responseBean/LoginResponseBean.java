/*
 * Response whose data holds two strings, token and uuid, in one nested object.
 */
package com.rennevan.visit.http.responseBean;

public class LoginResponseBean extends NewBaseResponseBean {
	public LoginInternalResponseBean data;

	public class LoginInternalResponseBean {
		public String token, uuid;
	}
}
