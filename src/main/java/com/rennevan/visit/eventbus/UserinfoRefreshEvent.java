package com.rennevan.visit.eventbus;

/**
 * Posted when the health info changed.
 */
public class UserinfoRefreshEvent {
}
