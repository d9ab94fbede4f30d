/*
 * Response listing records, each pairing a tid and ctime with a result string.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class TizhiRecordListResponseBean extends NewBaseResponseBean {
	public List<TizhiRecordListInternalResponseBean> data;

	public class TizhiRecordListInternalResponseBean {
		public long ctime;
		public String result;
		public int tid;
	}
}
