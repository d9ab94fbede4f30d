/*
 * Lists entries with id, dflag, hanzi, pinyin and szm; the type stays distinct from the Fyjk and
 * Fysj ones.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
 * 症状1
 */
public class FysmListResponseBean extends NewBaseResponseBean {
	
	public List<FysmListInternalResponseBean> data;
	
	public class FysmListInternalResponseBean {
		public int id;
		public int dflag;
		public String hanzi;
		public String pinyin;
		public String szm;
	}

}
