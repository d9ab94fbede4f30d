package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * erealpaths: Base64 JSON of SsImageSubmitBean (the images kept).
 */
public class Ques5SaveRequestBean extends NewBaseRequestBean {
    public String oid;
    public String erealpaths;
}
