/*
 * Pairs content text with the string id oid; both stay null until the caller sets them.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：发送问诊内容的请求
 */
public class WenzhenContentAddRequestBean extends NewBaseRequestBean {
    /**
     * content : string
     * oid : string
     */

    public String content;
    public String oid;
}
