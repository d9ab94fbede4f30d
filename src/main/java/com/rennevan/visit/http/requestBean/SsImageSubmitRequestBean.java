/*
 * Request bean sending, for the record mdetailid, the encoded list of image paths to keep.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * ssidetail: Base64 JSON of SsImageSubmitBean.
 */
public class SsImageSubmitRequestBean extends NewBaseRequestBean {
    public int mdetailid;
    public String ssidetail;
}
