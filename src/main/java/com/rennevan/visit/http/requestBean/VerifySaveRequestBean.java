package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：舌象面象保存拍照的图片是的请求体
 */
public class VerifySaveRequestBean extends NewBaseRequestBean {
    /**
     * erealpaths : string
     */

    public String erealpaths;
}
