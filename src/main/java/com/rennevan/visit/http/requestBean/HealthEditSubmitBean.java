package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * Not a request bean: sent as JSON in HealthEditSaveRequestBean.lhabits.
 */
public class HealthEditSubmitBean {
  public List<HabitEditSubmitBean> lhabits;
}
