/*
 * Pairs a detail string with a kind string; both remain null until the caller sets them.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：提交用户基本信息的请求体
 */
public class UserBaseInfoSubmitRequestBean extends NewBaseRequestBean {
    /**
     * detail : string
     * kind : string
     */

    public String detail;
    public String kind;
}
