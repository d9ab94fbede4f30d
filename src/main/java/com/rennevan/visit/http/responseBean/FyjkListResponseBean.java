/*
 * Lists entries as data, each with id, dflag and hanzi, pinyin and szm strings, the same shape as
 * the Fysj and Fysm lists.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
 * 症状3
 */
public class FyjkListResponseBean extends NewBaseResponseBean {

	public List<FyjkListInternalResponseBean> data;

	public class FyjkListInternalResponseBean {
		public int id;
		public int dflag;
		public String hanzi;
		public String pinyin;
		public String szm;

	}
}
