/*
 * Wraps a list of PatientVisitListBean items in data, adding no fields or logic.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.bean.PatientVisitListBean;

import java.util.List;

public class VisitListResponseBean extends NewBaseResponseBean {
	public List<PatientVisitListBean> data;

	
}
