/*
 * Request bean naming the service by sid; the open variant adds a price.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class TWServiceSetCloseRequestBean extends NewBaseRequestBean {
    public int sid;
}
