/*
 * Adds one entry made of detail text under the integer tid for user uid; tid defaults to 0 if
 * unset.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：添加单个热榜内容的请求体
 */
public class RjContentAddRequestBean extends NewBaseRequestBean{
    /**
     * detail : string
     * tid : 0
     * uid : string
     */

    public String detail;
    public int tid;
    public String uid;
}
