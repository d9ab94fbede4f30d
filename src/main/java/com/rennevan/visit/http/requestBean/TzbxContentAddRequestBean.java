/*
 * Like TzbhContentAddRequestBean but adds a kind string alongside mdetailid and content; the unset
 * int still stays 0.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：调治变化添加内容的请求
 */
public class TzbxContentAddRequestBean extends NewBaseRequestBean{
    /**
     * kind : string
     * mdetailid : 0
     * content : string
     */

    public String kind;
    public int mdetailid;
    public String content;
}
