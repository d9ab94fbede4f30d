/*
 * Generic Volley request that decodes the body with the response's charset and has Gson map it
 * onto the class given at construction, passing the result to the listener. Form parameters and
 * headers reach Volley through getParams and getHeaders, from fields set by the constructor and by
 * setHeaders. Like the array request, it posts an end event through EventPoster from its finally
 * block.
 */
package com.rennevan.visit.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.Map;

public class GsonRequest<T> extends Request<T>
{
    private final Response.Listener<T> mListener;
    private Gson                       mGson    = new Gson();
    /**
     * Target type for Gson's reflection.
     */
    private Class<T>                   mClass;
    private RequestParams  mRequestParams;

    public void setHeaders(Map<String, String> headers)
    {
        mHeaders = headers;
    }

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param method        the request method to use
     * @param url           URL of the request to make
     * @param requestBody   Map of request parameters
     * @param clazz         Relevant class object, for Gson's reflection
     */
    public GsonRequest(int method, String url, Map<String, String> requestBody, Class<T> clazz,
            Response.Listener<T> listener, Response.ErrorListener errorListener, RequestParams requestParams)
    {
        super(method, url, errorListener);
        this.mClass = clazz;
        this.mRequestParams = requestParams;
        this.mRequestBody = requestBody;
        this.mListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        String parsed = null;
        try
        {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Any exception here, from the charset lookup or from Gson, becomes a ParseError for
            // the error listener.
            return Response.success(mGson.fromJson(parsed, mClass), HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e)
        {
            return Response.error(new ParseError(e));
        } finally
        {
            // The event depends only on whether the body decoded to text. Malformed JSON that
            // fails in Gson still posts end-success, while an empty body posts end-error.
            if(TextUtils.isEmpty(parsed))
            {
                EventPoster.postRequestEndErrorEvent(mRequestParams);
            }else
            {
                EventPoster.postRequestEndSuccessEvent(mRequestParams);
            }
        }
    }

    @Override
    protected void deliverResponse(T response)
    {
        // Volley calls this on the main thread with the parsed object.
        mListener.onResponse(response);
    }

    private Map<String, String> mRequestBody;
    /**
     * Stays null until setHeaders is called, and getHeaders returns it as it is.
     */
    public Map<String, String>  mHeaders;

    @Override
    public Map<String, String> getParams() throws AuthFailureError
    {
        return mRequestBody;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        return mHeaders;
    }
}
