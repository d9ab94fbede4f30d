/*
 * Submits the chosen detail string against the integer mdetailid, which defaults to 0 when the
 * caller leaves it unset.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：热榜选择投票的请求体
 */
public class RjSelectSubmitRequestBean extends NewBaseRequestBean {
    /**
     * detail : string
     * mdetailid : 0
     */

    public String detail;
    public int mdetailid;
}
