/*
 * Holds one record in data with content, adddocuid, patuid, mdetailid, id, delflag and a long
 * ctime.
 */
package com.rennevan.visit.http.responseBean;

/*
接诊详情
 */
public class JieduDetailResponseBean extends NewBaseResponseBean {

	public JieduDetailInternalResponseBean data;
	public class JieduDetailInternalResponseBean {

		public long ctime;
		public String content;
		public String adddocuid;
		public int mdetailid;
		public int id;
		public String patuid;
		public int delflag;
	}
}
