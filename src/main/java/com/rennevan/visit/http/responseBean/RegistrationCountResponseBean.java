/*
 * Response whose data wraps one int, ghcount.
 */
package com.rennevan.visit.http.responseBean;

public class RegistrationCountResponseBean extends NewBaseResponseBean {
	public RegistrationCountInternResponseBean data;

	public class RegistrationCountInternResponseBean {
		public int ghcount;
	}
}
