package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * erealpaths: Base64 JSON of SsImageSubmitBean (the images kept).
 */
public class BlPhotoSaveRequestBean extends NewBaseRequestBean {
    public int mdetailid;
    public String erealpaths;
}
