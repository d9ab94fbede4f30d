/*
 * Identifies a notice by noticeid and a user by uid; noticeid defaults to 0.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class UnreadUpdateRequestBean extends NewBaseRequestBean {
    /**
     * noticeid : 0
     * uid : string
     */

    public int noticeid;
    public String uid;
}
