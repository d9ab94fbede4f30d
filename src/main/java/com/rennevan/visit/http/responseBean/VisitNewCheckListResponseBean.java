/*
 * Lists items in data that carry only an int id, so callers get identifiers and nothing else.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class VisitNewCheckListResponseBean extends NewBaseResponseBean {
	
	public List<VisitNewCheckListInternalResponseBean> data;
	
	public class VisitNewCheckListInternalResponseBean{
		public int id;
	}
}
