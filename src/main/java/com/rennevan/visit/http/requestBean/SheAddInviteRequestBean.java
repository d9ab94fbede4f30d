/*
 * Request bean whose sole field is the numeric mdetailid.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class SheAddInviteRequestBean extends NewBaseRequestBean {
    public int mdetailid;
}
