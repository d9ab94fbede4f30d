package com.rennevan.visit.im;

/**
 * A paid-chat voice message, sent as Base64 JSON beside the file.
 */
public class VoiceSendRequestInternalModel {
	public String oid;
	public String sender;
	public String receiver;
	public int vlength;
	public String vrealpath;
}
