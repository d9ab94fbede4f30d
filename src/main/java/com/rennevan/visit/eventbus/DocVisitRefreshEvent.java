package com.rennevan.visit.eventbus;

/**
 * Posted when a follow-up was sent, so the list reloads.
 */
public class DocVisitRefreshEvent {
}
