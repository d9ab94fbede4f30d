/*
 * Request bean for deleting a shake point, with uid plus the numeric shakeid.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class DelShakePointRequestBean extends NewBaseRequestBean {
    public String uid;
    public int shakeid;
}
