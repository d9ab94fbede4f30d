package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：添加个人圈子的请求
 */
public class TopicAddRequestBean extends NewBaseRequestBean {
    /**
     * tdescs : string
     */

    public String tdescs;
}
