/*
 * Holds only ten public String fields and no logic, so the caller fills in every value before it
 * is serialized.
 */
package com.rennevan.visit.http.requestBean;

/**
 * Sent as JSON in EssaysSubmitRequestBean.essays.
 */
public class EssaysSubmitBean {
    public String detail;
    public String tag;
    public String wkey;
    public String wname;
    public String iurealpath;
    public String currentcity;
    public String lname;
    public String sublocality;
    public String subthor;
    public String thor;
}
