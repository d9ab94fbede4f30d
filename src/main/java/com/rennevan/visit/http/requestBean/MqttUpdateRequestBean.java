package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：mqtt更新的请求
 */
public class MqttUpdateRequestBean extends NewBaseRequestBean {
    /**
     * sid : string
     */

    public String sid;
}
