package com.rennevan.visit.http.responseBean;

/**
 * The consultation of an order; id is its case detail id, finishflag 1 when sent.
 */
public class RegistrationGetResponseBean extends NewBaseResponseBean {
	public RegistrationGetInternalResponseBean data;

	public class RegistrationGetInternalResponseBean {
		public int id;
		public String diskey;
		public int finishflag;
	}
}
