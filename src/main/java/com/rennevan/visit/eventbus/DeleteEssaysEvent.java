/*
 * Event object carrying a single int id and no other data.
 */
package com.rennevan.visit.eventbus;

public class DeleteEssaysEvent {
    public int id;
}
