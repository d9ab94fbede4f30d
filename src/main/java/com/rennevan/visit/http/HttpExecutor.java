/*
 * Routes the app's HTTP traffic through three Volley queues: a general one for GET/POST calls and
 * image loading, one built on a multipart stack for file uploads, and one for file downloads. Each
 * request method wraps its inputs in a RequestParams. When there is no connection it posts a
 * no-network event and returns; otherwise it flattens the request bean into a string map, attaches
 * the signed user headers and enqueues the request. Parsed replies are tagged with their
 * RequestParams and broadcast on the default EventBus, while start and failure notices go through
 * EventPoster.
 */
package com.rennevan.visit.http;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.MultiPartStack;
import com.android.volley.toolbox.Volley;
import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.model.UserInfo;
import com.rennevan.visit.util.CommonUtil;
import com.rennevan.visit.util.MD5;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpExecutor {

  /**
   * Serves executeRequest calls and the image loader, and is the only queue that stop and
   * cancelAllRequest act on.
   */
  private RequestQueue mRequestQueue;
  private RequestQueue mUploadRequestQueue;
  private Context mContext;
  private ImageLoader mImageLoader;
  private RequestQueue mDownloadRequestQueue;

  public HttpExecutor(Context context) {
    mRequestQueue = Volley.newRequestQueue(context);
    // Uploads get their own queue built on MultiPartStack so their bodies can be sent as
    // multipart.
    mUploadRequestQueue = Volley.newRequestQueue(context, new MultiPartStack());
    mDownloadRequestQueue = Volley.newRequestQueue(context);
    mContext = context;
    mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
  }

  /**
   * Returns the loader built in the constructor, or makes a new one on the general queue with a
   * fresh BitmapCache if the field is null.
   */
  public ImageLoader getImageLoader() {
    if (mImageLoader == null) {
      mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
    }
    return mImageLoader;
  }

  public void displayImage(ImageView imageView, String name, int defaultIcon, int errorIcon) {
    // Volley's stock listener shows defaultIcon until the bitmap arrives and errorIcon if the load
    // fails; name is passed to the loader as the image URL.
    ImageListener listener =
        ImageLoader.getImageListener(imageView, defaultIcon, errorIcon);
    getImageLoader().get(name, listener);
  }

  public void displayImage(ImageView imageView, String name, int defaultIcon, int errorIcon,
      int maxWidth, int maxHeight) {
    ImageListener listener =
        ImageLoader.getImageListener(imageView, defaultIcon, errorIcon);
    // The loader scales the decoded image down to fit maxWidth by maxHeight and caches it under a
    // key that includes those sizes, so it is kept apart from a full-size load of the same URL.
    getImageLoader().get(name, listener, maxWidth, maxHeight);
  }

  /**
   * 向服务端post请求
   */
  public <T> void executePostRequest(final String url, final NewBaseRequestBean requestBean,
      final Class<T> clazz, final Object tag, final ConfigOption configOption) {
    // Delegates to executeRequest, so the same empty-url, null-tag and network checks apply.
    executeRequest(Method.POST, url, requestBean, clazz, tag, configOption);
  }

  /**
   * 向服务端发起get请求
   */
  public <T> void executeGetRequest(String url, Class<T> clazz, Object tag,
      ConfigOption configOption) {
    // A GET sends no bean, so the request's parameter map ends up null.
    executeRequest(Method.GET, url, null, clazz, tag, configOption);
  }

  /**
   * 向服务端发起下载文件请求
   */
  public void executeDownloadRequest(String url, final String targetPath, final FileDownloadListener listener) {
    // Without a listener no request is made at all, since nothing could receive the file or the
    // failure.
    if (listener != null) {
      DownloadRequest request =
    		  new DownloadRequest(Method.GET, url, new Listener<File>() {

        @Override
        public void onResponse(File response) {
        	listener.onDownLoadComplete(response);
        }
      }, new ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
        	listener.onDownLoadFailed();
        }
      }, targetPath);
      // Caching is off, so each call fetches the file again instead of being served from Volley's
      // disk cache.
      request.setShouldCache(false);
      // Downloads carry the same signed headers as the API calls.
      request.setHeaders(assembleHeaders());
      mDownloadRequestQueue.add(request);
    }
  }

  /**
   * 向服务器发起上传文件请求
   */
  public <T> void executeUploadRequest(final String url, final NewBaseRequestBean requestBean,
      File file, final Class<T> clazz, final Object tag, final ConfigOption configOption) {
    // A null configOption falls back to a default ConfigOption, so the later checks on
    // showErrorTip and needResponse never read a null.
    ConfigOption mConfigOption = configOption;
    if (mConfigOption == null) {
      mConfigOption = new ConfigOption();
    }
    final RequestParams requestParams = new RequestParams();
    requestParams.url = url;
    requestParams.method = Method.POST;
    // Only the tag's class is kept, so event subscribers can tell which caller issued the request.
    requestParams.posterClass = tag.getClass();
    requestParams.configOption = mConfigOption;
    requestParams.requestBean = requestBean;
    if (!CommonUtil.checkNetWorkStatus(mContext)) {
      EventPoster.postNoNetworkEvent(requestParams);
      // The toast is shown only on the main thread, because Toast needs a Looper thread; callers
      // on other threads get only the no-network event.
      if (mConfigOption.showErrorTip && mConfigOption.needResponse && isMainThread()) {
        Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT)
            .show();
      }
      return;
    }
    Map<String, String> map = assembleJSONObject(requestBean);
    ErrorListener errorListener = new ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        if (error != null) {
          EventPoster.postRequestEndErrorEvent(requestParams, error);
        }
      }
    };
    MultiPartRequest<T> request =
        new MultiPartRequest<T>(Method.POST, url, file, map, clazz, new Listener<T>() {

          @Override
          public void onResponse(T response) {
            // The cast requires clazz to be a NewBaseResponseBean subtype. A null parse result is
            // dropped here without any event.
            if (response != null) {
              ((NewBaseResponseBean) response).requestParams = requestParams;
              EventBus.getDefault().post(response);
            }
          }
        }, errorListener, requestParams);
    request.setHeaders(assembleHeaders());
    request.setShouldCache(false);
    mUploadRequestQueue.add(request);
    // The start event is posted after enqueueing. Unlike executeRequest, it does not depend on
    // showErrorTip.
    EventPoster.postRequestStartEvent(requestParams);
  }

  /**
   * 向服务器发起多文件上传请求
   */
  public <T> void executeUploadRequest(final String url, final NewBaseRequestBean requestBean,
      List<File> files, final Class<T> clazz, final Object tag, final ConfigOption configOption) {
    ConfigOption mConfigOption = configOption;
    if (mConfigOption == null) {
      mConfigOption = new ConfigOption();
    }
    final RequestParams requestParams = new RequestParams();
    requestParams.url = url;
    requestParams.method = Method.POST;
    requestParams.posterClass = tag.getClass();
    requestParams.configOption = mConfigOption;
    requestParams.requestBean = requestBean;
    if (!CommonUtil.checkNetWorkStatus(mContext)) {
      EventPoster.postNoNetworkEvent(requestParams);
      if (mConfigOption.showErrorTip && mConfigOption.needResponse && isMainThread()) {
        Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT)
            .show();
      }
      return;
    }
    Map<String, String> map = assembleJSONObject(requestBean);
    ErrorListener errorListener = new ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        if (error != null) {
          EventPoster.postRequestEndErrorEvent(requestParams, error);
        }
      }
    };
    // Follows the same flow as the single-file upload, except the file list goes to
    // MultiPartRequest and Volley's default caching setting is left as it is.
    MultiPartRequest<T> request =
        new MultiPartRequest<T>(Method.POST, url, files, map, clazz, new Listener<T>() {

          @Override
          public void onResponse(T response) {
            if (response != null) {
              ((NewBaseResponseBean) response).requestParams = requestParams;
              EventBus.getDefault().post(response);
            }
          }
        }, errorListener, requestParams);
    request.setHeaders(assembleHeaders());
    mUploadRequestQueue.add(request);
    EventPoster.postRequestStartEvent(requestParams);
  }

  /**
   * 向服务端发起请求
   */
  @SuppressWarnings("unchecked")
  public <T> void executeRequest(final int method, final String url,
      final NewBaseRequestBean requestBean, final Class<T> clazz, final Object tag,
      final ConfigOption configOption) {
    // An empty url or null tag aborts silently: no event is posted and no toast is shown.
    if (TextUtils.isEmpty(url) || tag == null) {
      return;
    }
    ConfigOption mConfigOption = configOption;
    if (mConfigOption == null) {
      mConfigOption = new ConfigOption();
    }
    final RequestParams requestParams = new RequestParams();
    requestParams.url = url;
    requestParams.method = method;
    requestParams.posterClass = tag.getClass();
    requestParams.configOption = mConfigOption;
    requestParams.requestBean = requestBean;
    if (!CommonUtil.checkNetWorkStatus(mContext)) {
      EventPoster.postNoNetworkEvent(requestParams);
      if (mConfigOption.showErrorTip && mConfigOption.needResponse && isMainThread()) {
        Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT)
            .show();
      }
      return;
    }
    // A null bean, as sent by executeGetRequest, gives a null map.
    Map<String, String> map = assembleJSONObject(requestBean);
    ErrorListener errorListener = new ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        if (error != null) {
          EventPoster.postRequestEndErrorEvent(requestParams, error);
        }
      }
    };
    GsonRequest<T> request =
        new GsonRequest<T>(method, url, map, clazz, new Listener<T>() {

          @Override
          public void onResponse(T response) {
            if (response != null) {
              ((NewBaseResponseBean) response).requestParams = requestParams;
              // Subscribers receive the typed bean carrying its RequestParams, which ties the
              // reply back to its url, bean and poster class.
              EventBus.getDefault().post(response);
            }
          }
        }, errorListener, requestParams);
    request.setHeaders(assembleHeaders());
    mRequestQueue.add(request);
    // The start event is posted only when showErrorTip is set, so requests without it produce no
    // start notice.
    if (mConfigOption.showErrorTip) {
      EventPoster.postRequestStartEvent(requestParams);
    }
  }

  @SuppressWarnings("unchecked")
  private static Map<String, String> assembleJSONObject(Object object) {
    Map<String, String> map = null;
    if (object != null) {
      // The bean is serialised to JSON and read back as a string map, turning each top-level field
      // into a string parameter; fields Gson leaves out, such as nulls, are absent. Example: a
      // bean with page=2 and name "x" becomes {page: "2", name: "x"}.
      Gson gson = new Gson();
      map = gson.fromJson(gson.toJson(object), new TypeToken<LinkedTreeMap<String, String>>() {}.getType());
    }
    return map;
  }

  public static String defaultString(String s) {
    return (s == null) ? "" : s;
  }

  /**
   * Stops only the general queue; the upload and download queues keep running.
   */
  public void stop() {
    if (mRequestQueue != null) {
      mRequestQueue.stop();
    }
  }

  private boolean isMainThread() {
    boolean isMainThread = false;
    try {
      // myLooper returns null on a thread without a Looper, so such threads count as background
      // threads; the catch leaves the result false on any exception.
      if (Looper.getMainLooper() == Looper.myLooper()) {
        isMainThread = true;
      }
    } catch (Exception e) {
    }
    return isMainThread;
  }

  public static Map<String, String> assembleHeaders() {
    // With no logged-in user the map stays empty and requests go out without these headers.
    Map<String, String> map = new HashMap<String, String>();
    if (VisitApp.getUserInfo() != null) {
      UserInfo userInfo = VisitApp.getUserInfo();
      String timestamp = String.valueOf(System.currentTimeMillis());
      StringBuffer sb = new StringBuffer();
      // The token header is the MD5 of uuid, device id, user token and the current millisecond
      // timestamp joined by colons, for example "u1:d1:t1:1234". uid and ts are also sent in plain
      // form alongside the hash.
      sb.append(userInfo.getUuid()).append(":")
          .append(VisitApp.mDeviceId).append(":")
          .append(userInfo.getToken()).append(":").append(timestamp);
      String hashString = sb.toString();
      MD5 md5 = new MD5();
      map.put("uid", userInfo.getUuid());
      map.put("ts", timestamp);
      map.put("token", md5.hash(hashString).toString());
      map.put("mtp", 0 + "");
    }
    return map;
  }

  public void cancelAllRequest() {
    // The predicate accepts every request, so all pending requests on the general queue are
    // cancelled; uploads and downloads are untouched.
    mRequestQueue.cancelAll(request -> true);
  }
}
