package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * Not a request bean: the server paths of the images kept, sent as JSON in a string field.
 */
public class SsImageSubmitBean {
  public List<String> erealpaths;
}
