/*
 * Volley array request that parses the body as a JSON array. When the body is a JSON object
 * instead, it parses it into a NewBaseResponseBean and posts that on EventBus with the request
 * params attached. Whatever the outcome, the finally block posts an end event through EventPoster:
 * success when the decoded body is non-empty, error otherwise.
 */
package com.rennevan.visit.http;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class GsonArrayRequest extends JsonArrayRequest {
	private RequestParams mRequestParams;

	public GsonArrayRequest(int method, String url, String    requestBody, Response.Listener<JSONArray> listener,
            Response.ErrorListener errorListener, RequestParams mRequestParams)
	{
		super(method, url, requestBody,listener, errorListener);
		this.mRequestParams = mRequestParams;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response)
	{
		String parsed = null;
		try
		{
			// The charset comes from the Content-Type header, falling back to Volley's default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONArray(parsed), HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException ex)
		{
		    // Cleared so the finally block posts the end-error event.
		    parsed = null;
			return Response.error(new ParseError(ex));
		} catch (JSONException ex)
		{
		    // An empty body fails JSONArray parsing and ends here as a plain error, with the
		    // end-error event.
		    if(TextUtils.isEmpty(parsed))
		    {
		        return Response.error(new ParseError(ex));
		    }
		    
		    // 不是数组时按通用响应解析并通过 EventBus 发出
		    Gson gson = new Gson();
		    NewBaseResponseBean baseResponseBean = null;
		    try
		    {
		        baseResponseBean = gson.fromJson(parsed, NewBaseResponseBean.class);
		        if(baseResponseBean==null)
		        {
		            Response.error(new ParseError(ex));
		        }
		        
		        // The params let subscribers match this bean to the request that produced it.
		        baseResponseBean.requestParams = mRequestParams;
	            EventBus.getDefault().post(baseResponseBean);
		        
		    } catch (Exception ex2)
		    {
                // 解析出错
                return Response.error(new ParseError(ex));
		    }
			
			// For an object body the array listener is not called, only the error listener; the
			// result reaches subscribers through the posted bean instead.
			return Response.error(new ParseError(ex));
		} finally
		{
		    // Runs after every return above. A non-empty object body therefore posts end-success
		    // even though an error response is returned.
		    if(TextUtils.isEmpty(parsed))
            {
                EventPoster.postRequestEndErrorEvent(mRequestParams);
            }else
            {
                EventPoster.postRequestEndSuccessEvent(mRequestParams);
            }
		}
	}
	
	
}
