/*
 * Event object carrying a list of DiseaseItemResponseBean entries in field data.
 */
package com.rennevan.visit.eventbus;

import com.rennevan.visit.http.responseBean.DiseaseListResponseBean;
import java.util.List;

public class DocSelectDiseaseEvent {
    public List<DiseaseListResponseBean.DiseaseItemResponseBean> data;
}
