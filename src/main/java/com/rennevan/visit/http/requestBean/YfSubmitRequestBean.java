/*
 * Flat request that wraps a whole YfSubmitBean, with its paths and items, inside the single string
 * yf.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：治疗建议开处方的请求体
 */
public class YfSubmitRequestBean extends NewBaseRequestBean {
    /**
     * yf : string
     * mdetailid : 0
     */

    public String yf;//将YfSubmitBean这个类转换为str
    public int mdetailid;  // 就诊消息id
}
