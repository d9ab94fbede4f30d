/*
 * Response whose data is a list of TopicBean objects.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.bean.TopicBean;

import java.util.List;

/**
 * Topic
 */
public class TopicListResponseBean extends NewBaseResponseBean{
    public List<TopicBean> data;
}
