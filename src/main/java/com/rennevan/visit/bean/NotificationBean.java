package com.rennevan.visit.bean;

/**
 * One notice; noticetype tells what relationid points to, readflag 0 is unread.
 */
public class NotificationBean {
    public int id;
    public String noticetype;
    public int relationid;
    public String sname;
    public String srealpath;
    public String descs;
    public long ctime;
    public int readflag;
}
