package com.rennevan.visit.eventbus;

/**
 * Posted when the user asks to update the app from a chat message.
 */
public class VersionUpdateEvent {
}
