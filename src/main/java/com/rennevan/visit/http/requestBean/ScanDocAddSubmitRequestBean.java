package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * details: Base64 JSON of ScanDocAddModel.
 */
public class ScanDocAddSubmitRequestBean extends NewBaseRequestBean {
    public String details;
}
