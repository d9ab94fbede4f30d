/*
 * Event carrying the RequestParams of the request it reports on.
 */
package com.rennevan.visit.http;

public class NoNetworkEvent {
  public RequestParams requestParams;
}
