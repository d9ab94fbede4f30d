/*
 * Carries a single url string under data, beside whatever NewBaseResponseBean holds.
 */
package com.rennevan.visit.http.responseBean;

/*
关于
 */
public class AboutInfoResponseBean extends NewBaseResponseBean {

	public AboutInfoInternResponseBean data;
	public class AboutInfoInternResponseBean {
		public String url;
	}
}
