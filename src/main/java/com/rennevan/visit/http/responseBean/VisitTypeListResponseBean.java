/*
 * Lists visit types in data, each with an int type code beside its typename, title and id.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class VisitTypeListResponseBean extends NewBaseResponseBean {
	public List<VisitTypeListInternalResponseBean> data;
	
	public class VisitTypeListInternalResponseBean{
		public String typename;
		public int type;
		public String title;
		public int id;
	}
}
