/*
 * Identifies the liked item by detailid and the user by uid; detailid stays 0 until assigned.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：圈子结果页面点赞的请求体
 */
public class PraiseRequestBean extends NewBaseRequestBean {
    /**
     * detailid : 0
     * uid : string
     */

    public int detailid;
    public String uid;
}
