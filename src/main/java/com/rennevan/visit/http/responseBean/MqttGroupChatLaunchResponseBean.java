/*
 * Response whose data holds the sid and name of one group chat, plus its ctime.
 */
package com.rennevan.visit.http.responseBean;

public class MqttGroupChatLaunchResponseBean extends NewBaseResponseBean {
	public MqttGroupChatLaunchInternalResponseBean data;

	public class MqttGroupChatLaunchInternalResponseBean {
		public String sid, name;
		public long ctime;
	}
}
