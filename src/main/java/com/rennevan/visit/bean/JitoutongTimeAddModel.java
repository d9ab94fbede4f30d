package com.rennevan.visit.bean;

/**
 * A time answer of the headache diary; time is "HH:mm:00".
 */
public class JitoutongTimeAddModel {
    public int quesid;
    public int tid;
    public String time;
}
