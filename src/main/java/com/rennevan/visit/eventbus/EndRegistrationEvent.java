package com.rennevan.visit.eventbus;

/**
 * Posted when a consultation questionnaire was finished or given up; its screens close.
 */
public class EndRegistrationEvent {
}
