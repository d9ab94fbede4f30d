package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * joins: Base64 JSON of TeamInviteModel.
 */
public class ScanTeamInviteSubmitRequestBean extends NewBaseRequestBean {
    public String joins;
}
