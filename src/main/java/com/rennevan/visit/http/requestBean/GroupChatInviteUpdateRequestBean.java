package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * iflag 1: joining needs the owner's confirmation.
 */
public class GroupChatInviteUpdateRequestBean extends NewBaseRequestBean {
    public String sid;
    public int iflag;
}
