/*
 * Response nested two levels deep: each data element groups a list of entries under a dateyd, and
 * each entry repeats its own dateyd.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class TTMainListResponseBean extends NewBaseResponseBean {
	public List<TTMainListInternalResponseBean> data;

	public class TTMainListInternalResponseBean {
		public List<TTMainListInternalResponseBean1> data;
		public String dateyd;
	}

	public class TTMainListInternalResponseBean1 {
		public long ctime;
		public int datedd, tid, status;
		public String dateyd, cxtime, weekname, stime, etime;	
	}
}
