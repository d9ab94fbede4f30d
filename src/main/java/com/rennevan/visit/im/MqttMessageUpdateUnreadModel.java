package com.rennevan.visit.im;

/**
 * Read receipt (tp 999) for message id of chat sid.
 */
public class MqttMessageUpdateUnreadModel {
	public int tp;
	public String sid;
	public int id;
	public String uid;
}
