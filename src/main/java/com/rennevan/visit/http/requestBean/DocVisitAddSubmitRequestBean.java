package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * details: Base64 JSON of DocVisitAddSubmitBean.
 */
public class DocVisitAddSubmitRequestBean extends NewBaseRequestBean {
    public String details;
}
