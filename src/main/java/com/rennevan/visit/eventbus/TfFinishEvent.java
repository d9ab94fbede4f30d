package com.rennevan.visit.eventbus;

/**
 * Posted when a treatment plan was sent.
 */
public class TfFinishEvent {
}
