/*
 * Carries the shake item id, the user id and the shake text together; shakeid stays 0 until the
 * caller assigns it.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：点赞摇一摇的请求体
 */
public class UpdateShakePointRequestBean extends NewBaseRequestBean {
    /**
     * shakeid : 0
     * uid : string
     * shakecontent : string
     */

    public int shakeid;
    public String uid;
    public String shakecontent;
}
