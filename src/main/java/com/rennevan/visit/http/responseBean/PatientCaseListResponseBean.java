package com.rennevan.visit.http.responseBean;

import java.util.List;

public class PatientCaseListResponseBean extends NewBaseResponseBean {
	public List<PatientCaseListInternalResponseBean> data;

	/**
	 * One case; docdisstime and docdisetime bound the clinic time (ms).
	 */
	public class PatientCaseListInternalResponseBean {
		public int id;
		public String hosname;
		public String depname;
		public String hoslocation;
		public long docdisstime;
		public long docdisetime;
	}
}
