/*
 * Event object carrying one sid string and no other data.
 */
package com.rennevan.visit.eventbus;

public class ClearMqttMessageCountEvent {
    public String sid;
}
