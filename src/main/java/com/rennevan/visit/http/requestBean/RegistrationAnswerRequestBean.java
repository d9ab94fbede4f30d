package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * The three answers are Base64 JSON of ResultBean4RegistrationAnswer, ResultBean4SingleTime and ResultBean4MultiTime.
 */
public class RegistrationAnswerRequestBean extends NewBaseRequestBean {
    public String uid;
    public String answer;
    public String signaltanswer;
    public String multitanswer;
}
