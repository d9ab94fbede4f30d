/*
 * A Volley request that carries either one file or a list of files, plus string form fields and
 * headers, for a multipart-capable network stack to send. The reply body is decoded with the
 * response charset, parsed by Gson into the caller's class and handed to the listener. Parsing
 * also posts end-success or end-error events through EventPoster, using the caller's
 * RequestParams.
 */
package com.rennevan.visit.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.IMultipartRequest;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class MultiPartRequest<T> extends Request<T> implements IMultipartRequest {

  private Gson mGson = new Gson();

  private Class<T> mClass;

  private Map<String, String> mRequestBody;

  private File mFile;

  private List<File> mFileList;

  /**
   * Public and settable. It stays null until setHeaders is called, and getHeaders returns it
   * unchanged.
   */
  public Map<String, String> mHeaders;

  private RequestParams mRequestParams;

  /** The listener to dispatch requests to. */
  private final Listener<T> mListener;

  /**
   * Sets only mFileList, so getFile returns null for this request.
   */
  public MultiPartRequest(int method, String url, List<File> files,
      Map<String, String> requestBody, Class<T> clazz, Listener<T> listener,
      ErrorListener errorListener, RequestParams requestParams) {
    super(method, url, errorListener);
    mClass = clazz;
    mListener = listener;
    mFileList = files;
    mRequestParams = requestParams;
    mRequestBody = requestBody;
  }

  /**
   * Sets only mFile, so getFiles returns null for this request.
   */
  public MultiPartRequest(int method, String url, File file,
      Map<String, String> requestBody, Class<T> clazz, Listener<T> listener,
      ErrorListener errorListener, RequestParams requestParams) {
    super(method, url, errorListener);
    mClass = clazz;
    mListener = listener;
    mFile = file;
    mRequestParams = requestParams;
    mRequestBody = requestBody;
  }

  @Override
  public List<File> getFiles() {
    return mFileList;
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    String json = null;
    boolean parsed = false;
    try {
      json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      Response<T> result = Response.success(mGson.fromJson(json, mClass),
          HttpHeaderParser.parseCacheHeaders(response));
      parsed = true;
      return result;
    } catch (UnsupportedEncodingException e) {
      // An unsupported charset leaves json null, so the finally block posts end-error as well.
      return Response.error(new ParseError(e));
    } finally {
      // A body Gson cannot read throws on to Volley, whose error listener posts the end-error.
      if (TextUtils.isEmpty(json)) {
        EventPoster.postRequestEndErrorEvent(mRequestParams);
      } else if (parsed) {
        EventPoster.postRequestEndSuccessEvent(mRequestParams);
      }
    }
  }

  @Override
  protected void deliverResponse(T response) {
    if (mListener != null) {
      mListener.onResponse(response);
    }
  }

  public void setHeaders(Map<String, String> headers) {
    mHeaders = headers;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    return mHeaders;
  }

  @Override
  public Map<String, String> getParams() throws AuthFailureError {
    // The bean-derived string map, which may be null when no bean was given, supplies the text
    // fields sent next to the file.
    return mRequestBody;
  }

  @Override
  public File getFile() {
    return mFile;
  }

}
