package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * Push client id of the device.
 */
public class CIDUpdateRequestBean extends NewBaseRequestBean {
    public String uid;
    public String cid;
}
