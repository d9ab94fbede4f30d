package com.rennevan.visit.im;

/**
 * A paid-chat image message, sent as Base64 JSON beside the file.
 */
public class ImageSendRequestModel {
	public ImageSendRequestInternalModel chatdetail;

	public class ImageSendRequestInternalModel {
		public String oid;
		public String sender;
		public String receiver;
	}
}
