package com.rennevan.visit.bean;

/**
 * One follow-up of a patient; status 0 new, 1 in progress, 2 complete, 3 expired.
 */
public class PatientVisitListBean {
    public int id;
    public String title;
    public String hosname;
    public long failtime;
    public int status;
}
