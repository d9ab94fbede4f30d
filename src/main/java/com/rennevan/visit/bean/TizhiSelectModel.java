/*
 * Pairs an int quesid with a long optid in public fields.
 */
package com.rennevan.visit.bean;

public class TizhiSelectModel {
    public int quesid;
    public long optid;
}
