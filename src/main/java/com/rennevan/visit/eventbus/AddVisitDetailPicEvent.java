/*
 * Event object that pairs a question id, qusid, with a realpath string.
 */
package com.rennevan.visit.eventbus;

public class AddVisitDetailPicEvent {
    public int qusid;
    public String realpath;
}
