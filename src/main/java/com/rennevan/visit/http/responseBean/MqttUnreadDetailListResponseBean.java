/*
 * Response listing unread detail entries; each has a sid, text fields msg and content, a uuid,
 * dflag and ctime.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class MqttUnreadDetailListResponseBean extends NewBaseResponseBean {
	public List<MqttUnreadDetailListInternalResponseBean> data;

	public class MqttUnreadDetailListInternalResponseBean {
		public int dflag;
		public String sid, msg, uuid, content;
		public long ctime;
	}
}
