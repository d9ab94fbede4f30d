/*
 * Unlike VisitDetailUploadJson, which holds a List, orealpaths here is a single string; qusid and
 * fmid default to 0.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * web接口返回了图片的远程地址，将上传过的远程地址用于就诊信息
 *
 */
public class VisitPicUploadRequestBean extends NewBaseRequestBean {

    /**
     * qusid : 0
     * orealpaths : string
     * fmid : 0
     */

    public int qusid;
    public String orealpaths;
    public int fmid;
}
