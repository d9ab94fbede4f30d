package com.rennevan.visit.http.requestBean;

/**
 * One living habit of HealthEditSubmitBean.
 */
public class HabitEditSubmitBean {
    public String lhkey;
    public String lhname;
}
