/*
 * Lists case records as data; each entry pairs mdetailid and blnumber with a long blctime and a
 * string blnltime.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
病例列表
 */
public class BlListResponseBean extends NewBaseResponseBean {

	public List<BlListInternalResponseBean> data;
	public class BlListInternalResponseBean {

		public int blnumber;
		public int mdetailid;
		public long blctime;
		public String blnltime ;
	}
}
