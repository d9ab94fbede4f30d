package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：登录的请求体
 */
public class LoginRequestBean extends NewBaseRequestBean {
    /**
     * mobile : string
     * pwd : string
     * mtp : 0
     * ktype : Android
     * model : string
     * version : string
     */

    public String mobile;
    public String pwd;
    /**
     * mtp and ktype carry defaults (0 and "Android"), so mobile, pwd, model and version are left
     * to the caller.
     */
    public int mtp = 0;
    public String ktype = "Android";
    public String model;
    public String version;
}
