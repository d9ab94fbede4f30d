/*
 * Request bean saving an integer pulse value for oid.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class Ques3SaveRequestBean extends NewBaseRequestBean {
    public String oid;
    public int pulse;
}
