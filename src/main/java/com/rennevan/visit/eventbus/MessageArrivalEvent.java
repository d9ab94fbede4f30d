/*
 * Event object carrying a list of MMessage chat messages in messages.
 */
package com.rennevan.visit.eventbus;

import com.rennevan.visit.im.MMessage;
import java.util.List;

public class MessageArrivalEvent {
    public List<MMessage> messages;
}
