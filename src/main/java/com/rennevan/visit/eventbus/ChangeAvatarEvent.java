package com.rennevan.visit.eventbus;

/**
 * Posted when the user's avatar changed.
 */
public class ChangeAvatarEvent {
}
