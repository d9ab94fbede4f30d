package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * Sent as JSON in DocVisitAddSubmitRequestBean.details. Times are "yyyy-MM-dd HH:mm:ss".
 */
public class DocVisitAddSubmitBean {
    public long fmid;
    public String sender;
    public List<String> uids;
    public String stime;
    public String etime;
}
