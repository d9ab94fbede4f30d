/*
 * Event object carrying the stime and etime strings plus a content string.
 */
package com.rennevan.visit.eventbus;

public class TimeSelectEvent {
    public String stime;
    public String etime;
    public String content;
}
