package com.rennevan.visit.eventbus;

/**
 * Posted when the consultation service was switched on or off.
 */
public class RefreshTWSetEvent {
}
