package com.rennevan.visit.http.requestBean;

/**
 * One item of YfSubmitBean.yfs; yfid and yfgram are ints and stay 0 when unset.
 */
public class YfSubmitInternalBean {

  /**
   * yfunit : string
   * yfkey : string
   * yfname : string
   * yfid : 0
   * yfgram : 0
   */
  public String yfunit;
  public String yfkey;//处方拼接在一起的
  public String yfname;
  public int yfid;
  public int yfgram;
}
