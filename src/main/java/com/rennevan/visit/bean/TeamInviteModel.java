/*
 * Groups three strings, tkey, idocuid and ldocuid, all null until set.
 */
package com.rennevan.visit.bean;

public class TeamInviteModel {
    public String tkey;
    public String idocuid;
    public String ldocuid;
}
