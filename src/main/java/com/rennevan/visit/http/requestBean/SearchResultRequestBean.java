package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class SearchResultRequestBean extends NewBaseRequestBean {
  public String skey;
  public String stype;
}
