/*
 * Requests user info by mobile; platform is preset to ZB_TT_PAT, so callers normally only need to
 * set mobile.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：用户信息的请求体
 */
public class UserInfoRequestBean extends NewBaseRequestBean {
    /**
     * platform : ZB_TT_PAT
     * mobile : string
     */

    public String platform = "ZB_TT_PAT";
    public String mobile;
}
