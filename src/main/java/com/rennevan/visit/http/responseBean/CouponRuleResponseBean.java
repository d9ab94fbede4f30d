/*
 * Holds coupon rule values in data: four float money amounts, an int invitenumber and the
 * invitecode string.
 */
package com.rennevan.visit.http.responseBean;

public class CouponRuleResponseBean extends NewBaseResponseBean {
	
	public CouponRuleInternalResponseBean data;
	
	public class CouponRuleInternalResponseBean {
		
		public float userregmoney;
		
		public int invitenumber;
		
		public float fpmoney;
		
		public float infinitemoney;
		
		public float invitemoney;
		
		public String invitecode;
	}
}
