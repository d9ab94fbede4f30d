/*
 * Names the unsent voice file by srealpath within the record mdetailid; mdetailid defaults to 0
 * when unset.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：客户端删除没发送的语音文件
 */
public class VoiceDeleteRequestBean extends NewBaseRequestBean {

    /**
     * mdetailid : 0
     * srealpath : string
     */

    public int mdetailid;
    public String srealpath;
}
