/*
 * Lists hot search entries as data, each an skey string with its stype string.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class DocSearchHotListResponseBean extends NewBaseResponseBean {
	
	public List<DocSearchHotListInternalResponseBean> data;
	
	public class DocSearchHotListInternalResponseBean {

		public String skey;
		public String stype;
	}
}
