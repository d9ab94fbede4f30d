/*
 * Keeps a process-wide ordered list of chat order ids behind a lazily created singleton. addChat
 * appends and allows duplicates, removeChat drops the earliest matching entry, and getLastChat
 * returns the newest, throwing NoSuchElementException when the list is empty.
 */
package com.rennevan.visit.im;

import java.util.Stack;

public class ChatManager {

	private static Stack<String> chatStack;
	private static ChatManager instance;

	private ChatManager() {
		if (chatStack == null)
			chatStack = new Stack<String>();
	}

	public static ChatManager getChatManager() {
		if (instance == null) {
			instance = new ChatManager();
		}

		return instance;
	}

	public void addChat(String oid) {
		if (chatStack == null)
			chatStack = new Stack<String>();

		chatStack.add(oid);
	}

	public void removeChat(String oid) {
		if (chatStack != null) {
			int index = chatStack.indexOf(oid);
			if (index != -1)
				 chatStack.removeElementAt(index);
		}
	}

	public boolean isChating(String oid) {
		return chatStack.contains(oid);
	}

	public String getLastChat() {
		return chatStack.lastElement();
	}
}
