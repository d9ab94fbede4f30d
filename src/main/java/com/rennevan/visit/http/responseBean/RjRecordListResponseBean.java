/*
 * Response listing records, each with content text, uids, ids, a ctime and an isChecked flag.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class RjRecordListResponseBean extends NewBaseResponseBean {
	public List<RjRecordListInternalResponseBean> data;

	public class RjRecordListInternalResponseBean {
		public boolean isChecked;
		public String adddocuid, patuid, content;
		public long ctime;
		public int delflag, id, tid;
	}
}
