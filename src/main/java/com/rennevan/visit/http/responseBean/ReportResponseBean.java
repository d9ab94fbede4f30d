package com.rennevan.visit.http.responseBean;

import java.util.List;

/**
 * The reasons a topic entry can be reported for.
 */
public class ReportResponseBean extends NewBaseResponseBean {
	public List<ReportItemBean> data;

	public class ReportItemBean {
		public int id;
		public String descs;
	}
}
