/*
 * Request bean for saving health data: lhabits as encoded JSON, beside the allergy and hisdis
 * strings.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * lhabits: Base64 JSON of HealthEditSubmitBean.
 */
public class HealthEditSaveRequestBean extends NewBaseRequestBean {
    public String lhabits;
    public String allergy;
    public String hisdis;
}
