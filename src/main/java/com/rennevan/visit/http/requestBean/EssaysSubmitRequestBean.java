package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * essays: Base64 JSON of EssaysSubmitBean.
 */
public class EssaysSubmitRequestBean extends NewBaseRequestBean {
    public String essays;
}
