package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：问诊单的基本信息的请求
 */
public class WzdBaseInfoAddRequestBean extends NewBaseRequestBean {
    /**
     * oid : string
     */

    public String oid;
}
