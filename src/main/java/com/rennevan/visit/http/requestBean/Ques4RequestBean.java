package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * answer: Base64 JSON of ResultBean4RegistrationAnswer.
 */
public class Ques4RequestBean extends NewBaseRequestBean {
    public String oid;
    public String answer;
}
