package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * uids, unames: Base64 JSON of MqttUidsAddModel, MqttUnamesAddModel; an empty sid starts a new group.
 */
public class MqttGroupChatLaunchRequestBean extends NewBaseRequestBean {
    public String sid;
    public String uids;
    public String unames;
}
