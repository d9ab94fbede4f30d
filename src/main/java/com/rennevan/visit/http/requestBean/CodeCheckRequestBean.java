/*
 * Carries a mobile number and a verification value for a code check; both stay null until set.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：验证码验证的请求体
 */
public class CodeCheckRequestBean extends NewBaseRequestBean {
    /**
     * mobile : string
     * val : string
     */

    public String mobile;
    public String val;
}
