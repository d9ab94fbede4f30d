/*
 * Wraps a list of CurrentServiceListInternalResponseBean entries, the same type
 * DocChatListResponseBean uses.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class CurrentServiceListResponseBean extends NewBaseResponseBean {

	public List<CurrentServiceListInternalResponseBean> data;

}
