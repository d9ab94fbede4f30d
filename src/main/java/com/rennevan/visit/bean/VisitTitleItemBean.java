package com.rennevan.visit.bean;

/**
 * One follow-up type, shown as a tab.
 */
public class VisitTitleItemBean {
    public int temptype;
    public String tempname;
}
