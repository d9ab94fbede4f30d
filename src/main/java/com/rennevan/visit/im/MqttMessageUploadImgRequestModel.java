/*
 * Request body for uploading a chat image to sid, adding its pixel width and height.
 */
package com.rennevan.visit.im;

import com.rennevan.visit.http.NewBaseRequestBean;

public class MqttMessageUploadImgRequestModel extends NewBaseRequestBean {
	public String sid;
	public int width;
	public int height;
}
