package com.rennevan.visit.bean;

/**
 * One comment on a topic entry.
 */
public class CommentDetailItemBean {
    public String uname;
    public String realpath;
    public String descs;
    public long ctime;
}
