/*
 * Event pairing a status code with the request's RequestParams and a VolleyError field.
 */
package com.rennevan.visit.http;

import com.android.volley.VolleyError;

/**
 * requestStatus: 0 start, 1 success, 2 error.
 */
public class RequestStatusEvent {
  public int requestStatus;
  public RequestParams requestParams;
  public VolleyError volleyError;
}
