/*
 * Response whose data is a single MMessage rather than a list.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.im.MMessage;

public class MessageSendSuccessResponseBean extends NewBaseResponseBean {
	public MMessage data;
}
