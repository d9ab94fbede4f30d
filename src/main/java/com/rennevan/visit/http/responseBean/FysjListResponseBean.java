/*
 * Shares its entry shape with FyjkListResponseBean and FysmListResponseBean, yet each file
 * declares its own inner class.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
 * 症状3
 */
public class FysjListResponseBean extends NewBaseResponseBean {

	public List<FysjListInternalResponseBean> data;

	public class FysjListInternalResponseBean {
		public int id;
		public int dflag;
		public String hanzi;
		public String pinyin;
		public String szm;

	}
}
