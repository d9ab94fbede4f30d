/*
 * Carries a single sound string; unlike the other voice requests it has no mdetailid field.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class VoiceSendRequestModel extends NewBaseRequestBean {
    public String sound;
}
