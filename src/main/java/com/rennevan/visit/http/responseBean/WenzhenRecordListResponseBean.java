/*
 * Lists records in data that pair a doctor and a patient by name and uid, with the zhusu text, an
 * oid and two int flags, finishflag and successflag.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class WenzhenRecordListResponseBean extends NewBaseResponseBean {

	public List<WenzhenRecordListInternalResponseBean> data;
	
	public class WenzhenRecordListInternalResponseBean{
		public long ctime;
		public String docname;
		public String docuid;
		public int finishflag;
		public int id;
		public String oid;
		public String patname;
		public String patuid;
		public int successflag;
		public String zhusu;
	}
}
