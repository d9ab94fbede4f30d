/*
 * Carries share content as data: realpath, title, url, content and type, all strings.
 */
package com.rennevan.visit.http.responseBean;

public class CouponShareResponseBean extends NewBaseResponseBean {

	public CouponShareInternalResponseBean data;

	public class CouponShareInternalResponseBean {

		public String realpath;

		public String title;

		public String url;

		public String content;

		public String type;
	}
}
