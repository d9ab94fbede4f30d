package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.bean.TopicAdBean;

import java.util.List;

/**
 * Topic
 */
public class TopicAdListResponseBean extends NewBaseResponseBean {
	/**
	 * Elements use TopicAdBean from com.rennevan.visit.bean.
	 */
	public List<TopicAdBean> data;
}
