/*
 * Event object pairing a from string with a list of PatientListInternalResponseBean entries.
 */
package com.rennevan.visit.eventbus;

import com.rennevan.visit.http.responseBean.PatientListInternalResponseBean;
import java.util.List;

public class PatientVisittSelectEvent {
    public String from;
    public List<PatientListInternalResponseBean> selectList;
}
