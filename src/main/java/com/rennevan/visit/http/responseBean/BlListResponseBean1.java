/*
 * Another case-record list shape: each entry adds blcount and the docuid and docname strings to
 * mdetailid and blnumber.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
病例列表
 */
public class BlListResponseBean1 extends NewBaseResponseBean {

	public List<BlListInternalResponseBean1> data;
	public class BlListInternalResponseBean1 {

		public int mdetailid;
		public int blcount;
		public int blnumber;
		public String docuid;
		public String docname;
	}
}
