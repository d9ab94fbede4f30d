package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：就诊界面提交上行消息的请求体
 */
public class VisitAnswerRequestBean extends NewBaseRequestBean {
    /**
     * answer : string
     * fmid : 0
     * multitanswer : string
     * tkanswer : string
     * signaltanswer : string
     */

    public String answer;
    /**
     * fmid is an int, so it stays 0 when unset, while the four answer strings start null.
     */
    public int fmid;
    public String multitanswer;
    public String tkanswer;
    public String signaltanswer;
}
