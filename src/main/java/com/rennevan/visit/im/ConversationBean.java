package com.rennevan.visit.im;

import java.io.Serializable;

/**
 * One chat of the message list. sid starts with "p-" (1:1), "n-" (group) or "t-" (team); uid and
 * uuid name the other side of a 1:1 chat, count is the unread count, time the last message's.
 */
public class ConversationBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String sid;
	public String uid;
	public String uuid;
	public String name;
	public String summary;
	public long time;
	public int count;
	public int msgType;
}
