package com.rennevan.visit.http.responseBean;

import java.util.List;

/**
 * The user's identity records for appointments; infoflag is "auditing", "audited" or "unaudit".
 */
public class NotificationRegistrationResponseBean extends NewBaseResponseBean {
	public List<NotificationRegistrationInternResponseBean> data;

	public class NotificationRegistrationInternResponseBean {
		public String realname;
		public String realpath;
		public String cername;
		public String cernumber;
		public String checknumber;
		public String infoflag;
		public String unaudescs;
	}
}
