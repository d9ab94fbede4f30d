/*
 * Response listing team members with names, a firstpy, a docuid and two boolean flags, assisflag
 * and tlflag.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class TeamMemberListResponseBean extends NewBaseResponseBean {
	public List<TeamMemberListInternalResponseBean> data;

	public class TeamMemberListInternalResponseBean {
		public String docname, realpath, tpotision, docuid, firstpy;
		public boolean assisflag,tlflag;
	}
}
