package com.rennevan.visit.eventbus;

/**
 * Declares no fields, so an instance carries meaning only through its type.
 */
public class ModifyInfoEvent {
}
