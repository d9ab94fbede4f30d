/*
 * A StringRequest that sends a raw string body and reports the end of each request through
 * EventPoster with its RequestParams. Any response body is passed to the listener as a string.
 */
package com.rennevan.visit.http;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * 为StringRequest增加请求结束的事件通知
 */
public class StringRequestEX extends StringRequest {

  private RequestParams mRequestParams;

  private String mRequestBody;

  public StringRequestEX(int method, String url, String requestBody,
      Listener<String> listener, ErrorListener errorListener, RequestParams requestParams) {
    super(method, url, listener, errorListener);
    mRequestParams = requestParams;
    mRequestBody = requestBody;
  }

  @Override
  public byte[] getBody() {
    // The string is encoded in the platform default charset; a null body sends no body.
    return mRequestBody == null ? null : mRequestBody.getBytes();
  }

  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    String json = null;
    try {
      try {
        json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      } catch (UnsupportedEncodingException e) {
        // Falls back to the platform default charset, so decoding never fails and a success is
        // always returned.
        json = new String(response.data);
      }
      return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
    } finally {
      // An empty body is still delivered to the listener as a success, but it is reported as
      // end-error.
      if (TextUtils.isEmpty(json)) {
        EventPoster.postRequestEndErrorEvent(mRequestParams);
      } else {
        EventPoster.postRequestEndSuccessEvent(mRequestParams);
      }
    }
  }

}
