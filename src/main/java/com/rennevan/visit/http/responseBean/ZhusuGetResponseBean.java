package com.rennevan.visit.http.responseBean;

/**
 * The chief complaint (zhusu) of a consultation or case.
 */
public class ZhusuGetResponseBean extends NewBaseResponseBean {
	public ZhusuGetInternalResponseBean data;

	public class ZhusuGetInternalResponseBean {
		public String zhusu;
	}
}
