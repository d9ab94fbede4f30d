/*
 * List reply whose data holds PatientListInternalResponseBean items.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class PatientListResponseBean extends NewBaseResponseBean {
	public List<PatientListInternalResponseBean> data;
}
