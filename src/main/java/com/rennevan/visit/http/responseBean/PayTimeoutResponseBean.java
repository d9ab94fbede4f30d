package com.rennevan.visit.http.responseBean;

/**
 * The payment state of an order that waits for payment.
 */
public class PayTimeoutResponseBean extends NewBaseResponseBean {
	public PayTimeoutInternalResponseBean data;

	public class PayTimeoutInternalResponseBean {
		public String oid;
		public String buyemail;
		public String price;
	}
}
