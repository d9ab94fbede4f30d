/*
 * Request bean naming the case to delete by its mdetailid.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class CaseDeleteRequestBean extends NewBaseRequestBean {
    public int mdetailid;
}
