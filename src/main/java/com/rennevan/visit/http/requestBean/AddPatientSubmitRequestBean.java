package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * patdetail: Base64 JSON of the new patient.
 */
public class AddPatientSubmitRequestBean extends NewBaseRequestBean {
    public String patdetail;
}
