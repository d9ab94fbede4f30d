package com.rennevan.visit.eventbus;

/**
 * Posted when the doctor's verification was sent.
 */
public class VerifyEvent {
}
