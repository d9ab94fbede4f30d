/*
 * Sends content text for the record mdetailid; an mdetailid that is never assigned goes out as 0.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：调治变化添加内容的请求
 */
public class TzbhContentAddRequestBean extends NewBaseRequestBean {
    /**
     * content : string
     * mdetailid : 0
     */

    public String content;
    public int mdetailid;
}
