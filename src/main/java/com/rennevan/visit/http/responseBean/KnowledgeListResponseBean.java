/*
 * Wraps a list of entries, each with several text fields and a ctime timestamp, under the shared
 * response fields.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class KnowledgeListResponseBean extends NewBaseResponseBean {
	public List<KnowledgeListInternalResponseBean> data;

	public class KnowledgeListInternalResponseBean {
		public String title, rurl, summary, realpath, name;
		public long ctime;
	}
}
