package com.rennevan.visit.eventbus;

/**
 * Posted when a case record was added.
 */
public class AddCaseEvent {
}
