package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：回答回信（分为回答跟回信）
 */
public class AnswerRequestBean extends NewBaseRequestBean {
    /**
     * answer : string
     */
    public String answer;
}
