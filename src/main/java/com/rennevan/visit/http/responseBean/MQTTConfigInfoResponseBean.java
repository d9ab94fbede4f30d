/*
 * Response whose data is an MQTTConfigInfoInternalResponseBean, the same type stored as a table
 * row keyed by uid.
 */
package com.rennevan.visit.http.responseBean;

public class MQTTConfigInfoResponseBean extends NewBaseResponseBean {
	public MQTTConfigInfoInternalResponseBean data;
}
