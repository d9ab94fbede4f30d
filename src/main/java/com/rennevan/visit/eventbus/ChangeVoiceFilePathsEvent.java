/*
 * Event object carrying a list of SsVoiceListInternalResponseBean entries in field list.
 */
package com.rennevan.visit.eventbus;

import com.rennevan.visit.http.responseBean.SsVoiceListInternalResponseBean;
import java.util.List;

public class ChangeVoiceFilePathsEvent {
    public List<SsVoiceListInternalResponseBean> list;
}
