package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：修改个人签名的请求体
 */
public class ChangeSignRequestBean extends NewBaseRequestBean{
    /**
     * sign : string
     */

    public String sign;
}
