/*
 * Common fields inherited by every response subclass here; each subclass adds its own data field.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.http.RequestParams;

public class NewBaseResponseBean {
    public int status;
    public String statusText;
    //额外传递过来的值
    public RequestParams requestParams;
    public long ts;
}
