package com.rennevan.visit.http.responseBean;

import java.util.List;

public class RegistrationTimeSelectResponseBean extends NewBaseResponseBean {
	public List<RegistrationTimeSelectInternResponseBean> data;

	/**
	 * One clinic time of the doctor; docdisstime and docdisetime bound it (ms).
	 */
	public static class RegistrationTimeSelectInternResponseBean {
		public int id;
		public String hosname;
		public String depname;
		public String hoslocation;
		public long docdisstime;
		public long docdisetime;
	}
}
