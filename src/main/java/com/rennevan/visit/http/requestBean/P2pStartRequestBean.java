package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * An empty sid asks for the chat with cuid.
 */
public class P2pStartRequestBean extends NewBaseRequestBean {
    public String cuid;
    public String sid;
}
