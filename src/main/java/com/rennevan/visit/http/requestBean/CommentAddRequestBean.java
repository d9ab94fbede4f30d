/*
 * Holds comment text, the target detailid and the user uid; detailid goes out as 0 if never
 * assigned.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：添加评论的请求体
 */
public class CommentAddRequestBean extends NewBaseRequestBean {
    /**
     * descs : string
     * detailid : 0
     * uid : string
     */

    public String descs;
    public int detailid;
    public String uid;
}
