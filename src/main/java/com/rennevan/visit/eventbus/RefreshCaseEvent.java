package com.rennevan.visit.eventbus;

/**
 * Posted when a part of a case record changed.
 */
public class RefreshCaseEvent {
}
