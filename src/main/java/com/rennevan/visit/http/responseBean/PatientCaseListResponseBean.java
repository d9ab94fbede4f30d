/*
 * List reply whose items add nothing to the clinic-time item they extend, so changing that class
 * changes these too.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class PatientCaseListResponseBean extends NewBaseResponseBean {
	public List<PatientCaseListInternalResponseBean> data;

	/**
	 * One case, at a clinic time.
	 */
	public class PatientCaseListInternalResponseBean
			extends RegistrationTimeSelectResponseBean.RegistrationTimeSelectInternResponseBean {
	}
}
