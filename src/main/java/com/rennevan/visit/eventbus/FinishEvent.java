package com.rennevan.visit.eventbus;

/**
 * Posted when the paid chat was rated; the chat closes.
 */
public class FinishEvent {
}
