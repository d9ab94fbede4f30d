/*
 * Request bean cancelling the booking with the numeric id usercaseid.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class RegistrationCancelRequestBean extends NewBaseRequestBean {
    public int usercaseid;
}
