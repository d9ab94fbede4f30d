/*
 * Request bean sending oid together with the msgphone string.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class QuesSendRequestBean extends NewBaseRequestBean {
    public String oid;
    public String msgphone;
}
