/*
 * Lists coupons as data; each entry holds name and type strings, two int money amounts, the
 * invalflag boolean and an origin string.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class CouponListResponseBean extends NewBaseResponseBean {
	 
	public List<CouponListInternalResponseBean> data;
	
	public class CouponListInternalResponseBean {

		public String ctype;
		public String cname;
		public int cmoney;
		public int mmoney;
		public String cdescs;
		public boolean invalflag; // true已失效 false 未失效
		public int id;
		public String otype;
		public String origin;
	}
}
