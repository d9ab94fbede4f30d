/*
 * Response listing per-sid counts, where each element pairs a sid with its unumber.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class MqttUnreadListResponseBean extends NewBaseResponseBean {
	public List<MqttUnreadListInternalResponseBean> data;

	public class MqttUnreadListInternalResponseBean {
		public String sid;
		public int unumber;
	}
}
