/*
 * Response whose data is one record with ids, a delflag, a ctime and a descs text.
 */
package com.rennevan.visit.http.responseBean;

public class MaiEditResponseBean extends NewBaseResponseBean {

	public MaiEditInternalResponseBean data;

	public class MaiEditInternalResponseBean {
		public int id, mdetailid, delflag;
		public long ctime;
		public String descs;
	}
}
