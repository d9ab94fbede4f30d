package com.rennevan.visit.eventbus;

/**
 * Posted when the photos of a case part were saved.
 */
public class ModifyQueBlEvent {
}
