/*
 * Response whose data is one team record with text fields, an id and iflag.
 */
package com.rennevan.visit.http.responseBean;

public class TeamInfoDetailResponseBean extends NewBaseResponseBean {
	public TeamInfoDetailInternalResponseBean data;

	public class TeamInfoDetailInternalResponseBean {
		public String tdes, tkey, tname, realpath, ldocuid,sid;

		public int id;
		public boolean iflag;
	}
}
