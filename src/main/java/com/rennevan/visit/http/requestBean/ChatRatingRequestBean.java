package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * comment: Base64 JSON of ChatRatingSubmitModel.
 */
public class ChatRatingRequestBean extends NewBaseRequestBean {
    public String comment;
}
