package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：编辑体质信息的请求体
 */
public class TizhiEditRequestBean extends NewBaseRequestBean {
    /**
     * detail : string
     */

    public String detail;
}
