package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：注册的请求值
 */
public class RegistRequestBean extends NewBaseRequestBean{
    /**
     * mobile : string
     * pwd : string
     * name : string
     * mtp : 0
     * ktype : Android
     * model : string
     * version : string
     */

    public String mobile;
    public String pwd;
    public String name;
    /**
     * Same defaults as LoginRequestBean, mtp 0 and ktype "Android"; name is the extra field here.
     */
    public int mtp = 0;
    public String ktype = "Android";
    public String model;
    public String version;
}
