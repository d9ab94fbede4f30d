package com.rennevan.visit.eventbus;

/**
 * Posted when a topic was posted.
 */
public class AddTopicEvent {
}
