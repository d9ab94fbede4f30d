package com.rennevan.visit.bean;

/**
 * One chosen option; content holds the text typed for a free-text option.
 */
public class JitoutongXztkSelectModel {
    public int optid;
    public String title;
    public String content;
}
