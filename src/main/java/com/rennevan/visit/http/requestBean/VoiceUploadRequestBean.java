/*
 * Sends vdetails as one string for the record mdetailid; filetype is preset to 1 and mdetailid to
 * 0 unless set.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：上传语音文件详情的请求体
 */
public class VoiceUploadRequestBean extends NewBaseRequestBean {

    /**
     * filetype : 1
     * mdetailid : 0
     * vdetails : string
     */

    public int filetype = 1;
    public int mdetailid;
    public String vdetails;
}
