/*
 * List reply of SsVoiceListInternalResponseBean voice notes.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class SsVoiceListResponseBean extends NewBaseResponseBean {
	public List<SsVoiceListInternalResponseBean> data;
}
