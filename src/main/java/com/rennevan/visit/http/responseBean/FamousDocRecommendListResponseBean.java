/*
 * Lists recommended doctors as data: name, hospital and slogan strings, plus two int counts,
 * wznumber and jznumber.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class FamousDocRecommendListResponseBean extends NewBaseResponseBean {
	
	public List<FamousDocRecommendListInternalResponseBean> data;
	
	public class FamousDocRecommendListInternalResponseBean {

		public String docpostion;
		public String realpath;
		public int wznumber;
		public String docname;
		public String hosname;
		public String slogan;
		public int jznumber;
		public String docuid;
		public String hoslevel;
	}
}
