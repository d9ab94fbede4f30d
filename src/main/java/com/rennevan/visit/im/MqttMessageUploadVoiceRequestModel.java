/*
 * Request body for uploading a voice message to sid, adding vlength and vrealpath.
 */
package com.rennevan.visit.im;

import com.rennevan.visit.http.NewBaseRequestBean;

public class MqttMessageUploadVoiceRequestModel extends NewBaseRequestBean {
	public String sid;
	public int vlength;
	public String vrealpath;
}
