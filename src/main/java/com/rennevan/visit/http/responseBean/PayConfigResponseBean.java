/*
 * Response whose data is one object of seven string configuration values.
 */
package com.rennevan.visit.http.responseBean;

public class PayConfigResponseBean extends NewBaseResponseBean {
	public PayConfigInternalResponseBean data;

	public class PayConfigInternalResponseBean {
		public String service, partner, seller, notifyurl, showurl, itbpay, privatekey;
	}
}
