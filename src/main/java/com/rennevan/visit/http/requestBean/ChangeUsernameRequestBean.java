package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：修改用户名的请求体
 */
public class ChangeUsernameRequestBean extends NewBaseRequestBean{
    /**
     * name : string
     */

    public String name;
}
