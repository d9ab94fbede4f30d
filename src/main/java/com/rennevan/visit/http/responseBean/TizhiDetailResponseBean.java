/*
 * Response whose data wraps a details list; each detail carries int scores, text fields and a
 * ctime.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/**
 * 问卷提交
 */
public class TizhiDetailResponseBean extends NewBaseResponseBean {
	public TizhiDetailInternalResponseBean data;

	public class TizhiDetailInternalResponseBean {
		public List<TizhiDetailInternalResponseBean1> details;
	}

	public class TizhiDetailInternalResponseBean1 {
		public long ctime;
		public int delflag, fscore, rtype, score, tid;
		public String rdetail, tzname, tztype, uid;

	}
}
