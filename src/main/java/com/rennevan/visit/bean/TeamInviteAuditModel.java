/*
 * Groups an int aid with two strings, adocuid and tkey.
 */
package com.rennevan.visit.bean;

public class TeamInviteAuditModel {
    public int aid;
    public String adocuid;
    public String tkey;
}
