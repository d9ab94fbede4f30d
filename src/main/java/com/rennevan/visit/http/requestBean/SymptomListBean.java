package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * Sent as JSON in RegistrationInfoAddRequestBean.symptom.
 */
public class SymptomListBean {
    public List<Integer> symptom;
}
