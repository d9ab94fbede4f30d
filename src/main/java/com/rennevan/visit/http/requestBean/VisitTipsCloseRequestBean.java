package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：关闭就诊添加tips的请求体
 */
public class VisitTipsCloseRequestBean extends NewBaseRequestBean {

    /**
     * fmid : 0
     */

    public int fmid;
}
