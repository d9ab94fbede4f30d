package com.rennevan.visit.http;

/**
 * Per-request options; msg and id travel with the request and come back in its RequestParams.
 */
public class ConfigOption {
  public boolean showErrorTip = true;
  public boolean needResponse = true;
  public Object msg;
  public int id;
}
