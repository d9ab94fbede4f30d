/*
 * Wraps the shared response fields around a notification list payload.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.bean.NotificationBean;

import java.util.List;

public class NotificationListResponseBean extends NewBaseResponseBean {
	/**
	 * Elements use NotificationBean from com.rennevan.visit.bean.
	 */
	public List<NotificationBean> data;
}
