package com.rennevan.visit.http.responseBean;

import java.util.List;

public class RegistrationRecordResponseBean extends NewBaseResponseBean {
	public List<RegistrationRecordInternResponseBean> data;

	/**
	 * One booking; the flags are 1 when set, auditflag is "auditing", "audited" or "unaudit".
	 */
	public class RegistrationRecordInternResponseBean
			extends RegistrationTimeSelectResponseBean.RegistrationTimeSelectInternResponseBean {
		public int finishflag;
		public int cancleflag;
		public int successflag;
		public int breakflag;
		public String auditflag;
	}
}
