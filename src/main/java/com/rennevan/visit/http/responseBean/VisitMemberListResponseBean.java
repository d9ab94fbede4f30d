/*
 * Lists members in data, each with fmid, name, uid, a realpath and an int status whose codes are
 * not defined here.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class VisitMemberListResponseBean extends NewBaseResponseBean {

	public List<VisitMemberListInternalResponseBean> data;

	public class VisitMemberListInternalResponseBean {
		public int fmid;
		public String name;
		public String uid;
		public String realpath;
		public int status;
	}
}
