/*
 * Lists search suggestions as data; each entry holds ktype, ktname and kname strings.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class DocSearchSuggestListResponseBean extends NewBaseResponseBean {
	
	public List<DocSearchSuggestListInternalResponseBean> data;
	
	public class DocSearchSuggestListInternalResponseBean {

		public String ktype;

		public String ktname;

		public String kname;
	}
}
