package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * Not a request bean: sent as JSON in RegistrationInfoAddRequestBean.symptom.
 */
public class SymptomListBean {
  public List<Integer> symptom;
}
