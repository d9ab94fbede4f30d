package com.rennevan.visit.eventbus;

/**
 * Carries a single name string as its only payload field.
 */
public class ChangeNameEvent {
    public String name;
}
