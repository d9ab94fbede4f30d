/*
 * Pairs the chat identifier sid with the new group chat name so both are sent together.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：群聊名称变化的请求
 */
public class GroupChatNameChangeRequestBean extends NewBaseRequestBean {
    /**
     * sid : string
     * name : string
     */

    public String sid;
    public String name;
}
