/*
 * Request bean editing the descs text of the record mdetailid.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class MaiEditRequestBean extends NewBaseRequestBean {
    public int mdetailid;
    public String descs;
}
