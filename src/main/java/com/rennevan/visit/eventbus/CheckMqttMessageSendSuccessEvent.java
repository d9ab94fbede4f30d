package com.rennevan.visit.eventbus;

import com.rennevan.visit.im.MMessage;

/**
 * Carries one MMessage reference, the message this success event concerns.
 */
public class CheckMqttMessageSendSuccessEvent {
    public MMessage message;
}
