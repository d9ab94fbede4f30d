package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：发送文本聊天的请求
 */
public class TextMessageSendRequestBean extends NewBaseRequestBean {
    /**
     * chat : string
     */

    public String chat;
}
