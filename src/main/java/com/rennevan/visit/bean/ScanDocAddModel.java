/*
 * Groups three strings, docuid, patuid and diskey, all null until set.
 */
package com.rennevan.visit.bean;

public class ScanDocAddModel {
    public String docuid;
    public String patuid;
    public String diskey;
}
