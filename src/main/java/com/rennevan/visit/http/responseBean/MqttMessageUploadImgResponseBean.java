/*
 * Response whose data describes one uploaded image by uid, sid, realpath, ctime and dflag.
 */
package com.rennevan.visit.http.responseBean;

public class MqttMessageUploadImgResponseBean extends NewBaseResponseBean {
	public MqttMessageUploadImgInternalResponseBean data;

	public class MqttMessageUploadImgInternalResponseBean {
		public String uid, sid, realpath;
		public long ctime;
		public int dflag;
	}
}
