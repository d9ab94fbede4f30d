package com.rennevan.visit.eventbus;

/**
 * Posted when the basic info changed.
 */
public class UserBaseInfoEditRefreshEvent {
}
