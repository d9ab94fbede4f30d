package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * 上传阿里推送deviceid的请求体
 *
 */

public class AliPushDeviceIdUploadRequestBean extends NewBaseRequestBean {
    /**
     * deviceid : string
     */
    public String deviceid;
}
