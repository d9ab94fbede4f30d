package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * report: Base64 JSON of ReportBean.
 */
public class ReportRequestBean extends NewBaseRequestBean {
    public String uid;
    public String report;
}
