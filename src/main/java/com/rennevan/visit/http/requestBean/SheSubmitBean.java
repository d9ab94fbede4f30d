package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * Not a request bean: sent as JSON in SheSubmitRequestBean.shedetail.
 */
public class SheSubmitBean {
  public String descs;
  public List<String> erealpaths;
}
