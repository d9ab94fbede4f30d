package com.rennevan.visit.eventbus;

/**
 * Posted when a patient was added.
 */
public class AddPatientEvent {
}
