package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * pwd: the RSA-encrypted, Base64 new password.
 */
public class PwdResetRequestBean extends NewBaseRequestBean {
    public String mobile;
    public String pwd;
}
