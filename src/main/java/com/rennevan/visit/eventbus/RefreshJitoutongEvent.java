package com.rennevan.visit.eventbus;

/**
 * Posted when the headache diary changed.
 */
public class RefreshJitoutongEvent {
}
