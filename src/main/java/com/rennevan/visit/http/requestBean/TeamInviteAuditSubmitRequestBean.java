package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：审核团队的请求体
 */
public class TeamInviteAuditSubmitRequestBean extends NewBaseRequestBean{
    /**
     * audits : string
     */

    public String audits;
}
