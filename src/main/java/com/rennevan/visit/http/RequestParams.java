package com.rennevan.visit.http;

/**
 * What was sent, carried back on every event of the request.
 */
public class RequestParams {
  public String url;
  public int method;
  public Class<?> posterClass;
  public ConfigOption configOption;
  public NewBaseRequestBean requestBean;
}
