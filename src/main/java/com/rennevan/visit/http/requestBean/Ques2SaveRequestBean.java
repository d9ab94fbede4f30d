/*
 * Request bean saving the zhusu text for the consultation oid.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class Ques2SaveRequestBean extends NewBaseRequestBean {
    public String oid;
    public String zhusu;
}
