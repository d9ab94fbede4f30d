/*
 * Lists suggestions in data, each holding only an stype string and an sname string.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class YfSearchSuggestListResponseBean extends NewBaseResponseBean {

	public List<YfSearchSuggestListInternalResponseBean> data;
	
	public class YfSearchSuggestListInternalResponseBean{
		public String stype;
		public String sname;
	}
}
