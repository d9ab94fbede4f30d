package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * Not a request bean: sent as JSON in RegistrationInfoAddRequestBean.unimsymptom.
 */
public class SymptomUnimListBean {
  public List<Integer> unimsymptom;
}
