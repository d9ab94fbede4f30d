/*
 * Response listing teams, each with tname and tkey plus tlname and tluid.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class TeamManageListResponseBean extends NewBaseResponseBean {
	public List<TeamManageListInternalResponseBean> data;

	public class TeamManageListInternalResponseBean {
		public String tname, tkey, tlname, tluid;
	}
}
