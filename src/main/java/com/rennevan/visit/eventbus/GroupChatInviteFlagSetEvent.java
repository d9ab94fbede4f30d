/*
 * Event object carrying a single int inviteFlag and no other data.
 */
package com.rennevan.visit.eventbus;

public class GroupChatInviteFlagSetEvent {
    public int inviteFlag;
}
