/*
 * data comes as one string rather than a nested object.
 */
package com.rennevan.visit.http.responseBean;

/*
订单支付
 */
public class DoctorPayResponseBean extends NewBaseResponseBean {

	public String data;
}
