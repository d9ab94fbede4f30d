package com.rennevan.visit.im;

/**
 * A paid-chat text message, sent as Base64 JSON.
 */
public class TextSendRequestModel {
	public TextSendRequestInternalModel chatdetail;

	public class TextSendRequestInternalModel {
		public String oid;
		public String sender;
		public String receiver;
		public String content;
	}
}
