/*
 * Response whose data describes one uploaded voice message, with two paths, srealpath and
 * vrealpath, plus vlength and dflag.
 */
package com.rennevan.visit.http.responseBean;

public class MqttMessageUploadVoiceResponseBean extends NewBaseResponseBean {
	public MqttMessageUploadVoiceInternalResponseBean data;

	public class MqttMessageUploadVoiceInternalResponseBean {
		public String uid, sid, srealpath, vrealpath;
		public long ctime;
		public int vlength, dflag;
	}
}
