/*
 * Reply whose data holds one integer pulse value.
 */
package com.rennevan.visit.http.responseBean;

public class PulseGetResponseBean extends NewBaseResponseBean {
	public PulseGetInternalResponseBean data;

	public class PulseGetInternalResponseBean {
		public int pulse;
	}
}
