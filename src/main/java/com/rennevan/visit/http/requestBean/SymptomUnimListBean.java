package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * Sent as JSON in RegistrationInfoAddRequestBean.unimsymptom.
 */
public class SymptomUnimListBean {
    public List<Integer> unimsymptom;
}
