package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * detail: the RSA-encrypted, Base64 request for an SMS code.
 */
public class GetCodeRequestBean extends NewBaseRequestBean {
    public String detail;
}
