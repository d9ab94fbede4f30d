package com.rennevan.visit.eventbus;

public class VisitSelectEvent {
    /**
     * Carries a single int position as its only payload field.
     */
    public int position;
}
