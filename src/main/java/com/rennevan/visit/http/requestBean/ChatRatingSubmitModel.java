package com.rennevan.visit.http.requestBean;

import java.io.Serializable;

/**
 * A rating of a paid consultation (score 0-5), sent as JSON in ChatRatingRequestBean.comment.
 */
public class ChatRatingSubmitModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String classname;
    public int classpk;
    public String refcode;
    public String refuser;
    public int score;
    public String comment;
}
