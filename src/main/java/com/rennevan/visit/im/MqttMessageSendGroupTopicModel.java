package com.rennevan.visit.im;

import java.util.List;

/**
 * Tells the users in to to subscribe to (tp 801) or drop (tp 802) the group topic m.
 */
public class MqttMessageSendGroupTopicModel {
	public int tp;
	public String m;
	public List<String> to;
}
