/*
 * Event object carrying a single int flag and no other data.
 */
package com.rennevan.visit.eventbus;

public class SheTypeAddEvent {
    public int flag;
}
