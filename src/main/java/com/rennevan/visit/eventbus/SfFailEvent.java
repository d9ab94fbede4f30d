package com.rennevan.visit.eventbus;

/**
 * Posted when the prescription recognition failed.
 */
public class SfFailEvent {
}
