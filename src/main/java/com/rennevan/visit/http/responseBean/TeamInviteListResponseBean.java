/*
 * Response listing invitations, each naming a team by tkey and tname, with several docuid fields
 * and int flags.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class TeamInviteListResponseBean extends NewBaseResponseBean {
	public List<TeamInviteListInternalResponseBean> data;

	public class TeamInviteListInternalResponseBean {
		public String arealpath, adocname, adocuid, idocuid, ldocuid, tkey,
				tname;
		public int id, delflag, lflag;
		public long ctime;
	}
}
