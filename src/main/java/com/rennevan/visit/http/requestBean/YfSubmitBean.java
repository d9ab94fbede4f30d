/*
 * Groups image paths and YfSubmitInternalBean items; YfSubmitRequestBean carries this whole object
 * as text in yf.
 */
package com.rennevan.visit.http.requestBean;

import java.util.List;

public class YfSubmitBean {

  public List<String> erealpaths;//处方的示意图
  public List<YfSubmitInternalBean> yfs;//治疗建议中的item数据
}
