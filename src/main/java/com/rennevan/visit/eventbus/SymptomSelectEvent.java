/*
 * Event object pairing an int flag with a list of SymptomDetailInternResponseBean entries.
 */
package com.rennevan.visit.eventbus;

import com.rennevan.visit.http.responseBean.SymptomDetailResponseBean;
import java.util.List;

public class SymptomSelectEvent {
    public int flag;
    public List<SymptomDetailResponseBean.SymptomDetailInternResponseBean> list;
}
