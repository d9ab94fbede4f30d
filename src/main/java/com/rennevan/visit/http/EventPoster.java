/*
 * Builds request lifecycle events and posts them on the default EventBus. Start, success and error
 * are each a RequestStatusEvent with requestStatus 0, 1 or 2; a lost network is a NoNetworkEvent.
 * Each event carries the request's params so subscribers can tell which request it belongs to.
 */
package com.rennevan.visit.http;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

public class EventPoster
{

	public static void postRequestStartEvent(RequestParams requestParams)
	{
		RequestStatusEvent requestStatusEvent = new RequestStatusEvent();
		requestStatusEvent.requestStatus = 0;
		requestStatusEvent.requestParams = requestParams;
		EventBus.getDefault().post(requestStatusEvent);
	}

	public static void postRequestEndSuccessEvent(RequestParams requestParams)
	{
		RequestStatusEvent requestStatusEvent = new RequestStatusEvent();
		requestStatusEvent.requestStatus = 1;
		requestStatusEvent.requestParams = requestParams;
		EventBus.getDefault().post(requestStatusEvent);
	}

	public static void postRequestEndErrorEvent(RequestParams requestParams)
	{
		RequestStatusEvent requestStatusEvent = new RequestStatusEvent();
		requestStatusEvent.requestStatus = 2;
		requestStatusEvent.requestParams = requestParams;
		EventBus.getDefault().post(requestStatusEvent);
	}

	/**
	 * Same as the error event above, plus the Volley error for subscribers that need the cause.
	 */
	public static void postRequestEndErrorEvent(RequestParams requestParams, VolleyError volleyError)
	{
		RequestStatusEvent requestStatusEvent = new RequestStatusEvent();
		requestStatusEvent.requestStatus = 2;
		requestStatusEvent.requestParams = requestParams;
		requestStatusEvent.volleyError = volleyError;
		EventBus.getDefault().post(requestStatusEvent);
	}

    /**
     * Posts its own event type rather than a status code, so it needs its own subscriber method.
     */
    public static void postNoNetworkEvent(RequestParams requestParams)
    {
        NoNetworkEvent noNetwokEvent = new NoNetworkEvent();
        noNetwokEvent.requestParams = requestParams;
        EventBus.getDefault().post(noNetwokEvent);
    }
}
