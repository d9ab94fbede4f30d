/*
 * Lists entries as data, each a jsnumber with its id, both ints.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class FyjsListResponseBean extends NewBaseResponseBean {
	
	public List<FyjsListInternalResponseBean> data;
	
	public class FyjsListInternalResponseBean {
		
		public int jsnumber;
		
		public int id;
	}
}
