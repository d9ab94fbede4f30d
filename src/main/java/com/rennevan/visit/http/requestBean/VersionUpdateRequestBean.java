/*
 * Sends the user id and the client version string, both null until the caller fills them in.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：版本跟新的请求体
 */
public class VersionUpdateRequestBean extends NewBaseRequestBean {
    /**
     * uid : string
     * version : string
     */

    public String uid;
    public String version;
}
