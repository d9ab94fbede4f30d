package com.rennevan.visit.eventbus;

/**
 * Posted when the doctor's team changed.
 */
public class ChangeTeamEvent {
}
