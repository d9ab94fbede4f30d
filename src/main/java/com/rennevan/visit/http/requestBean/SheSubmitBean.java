package com.rennevan.visit.http.requestBean;

/**
 * Sent as JSON in SheSubmitRequestBean.shedetail.
 */
public class SheSubmitBean extends SsImageSubmitBean {
    public String descs;
}
