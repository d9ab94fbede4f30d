package com.rennevan.visit.eventbus;

/**
 * Posted when no team invitation is left to warn about.
 */
public class DismissWarnEvent {
}
