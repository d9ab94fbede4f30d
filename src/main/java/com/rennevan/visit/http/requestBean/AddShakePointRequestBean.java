/*
 * Request bean carrying uid and shakecontent for adding a shake point.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class AddShakePointRequestBean extends NewBaseRequestBean {
    public String uid;
    public String shakecontent;
}
