/*
 * Request bean sending the encoded plan together with its mdetailid and the oid string.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * plan: Base64 JSON of PlanSubmitBean.
 */
public class PlanSubmitRequestBean extends NewBaseRequestBean {
    public int mdetailid;
    public String plan;
    public String oid;
}
