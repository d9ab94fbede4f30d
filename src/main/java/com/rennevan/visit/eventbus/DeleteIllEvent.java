/*
 * Event object carrying one string in field data, null by default.
 */
package com.rennevan.visit.eventbus;

public class DeleteIllEvent {
    public String data;
}
