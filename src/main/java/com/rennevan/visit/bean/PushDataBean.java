package com.rennevan.visit.bean;

/**
 * A push payload; type "notification" is shown in the status bar.
 */
public class PushDataBean {
    public String type;
    public PushData data;

    public class PushData {
        public String title;
        public String content;
    }
}
