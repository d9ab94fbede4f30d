package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * shedetail: Base64 JSON of SheSubmitBean.
 */
public class SheSubmitRequestBean extends NewBaseRequestBean {
    public int mdetailid;
    public String shedetail;
}
