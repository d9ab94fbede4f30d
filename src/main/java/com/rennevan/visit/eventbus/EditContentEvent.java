/*
 * Event object pairing an int id with a content string.
 */
package com.rennevan.visit.eventbus;

public class EditContentEvent {
    public int id;
    public String content;
}
