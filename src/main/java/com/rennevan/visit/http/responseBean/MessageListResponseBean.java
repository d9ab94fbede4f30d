/*
 * Response whose data is a list of MMessage objects from the im package.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.im.MMessage;

import java.util.List;

public class MessageListResponseBean extends NewBaseResponseBean {
	public List<MMessage> data;
}
