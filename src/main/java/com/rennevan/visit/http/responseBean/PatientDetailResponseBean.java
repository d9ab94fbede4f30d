/*
 * Response whose data is one patient record, with a nested Patsymptoms list for linked entries.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class PatientDetailResponseBean extends NewBaseResponseBean {
	public PatientDetailInternalResponseBean data;
	/**
	 * Element type of the patsymptoms list; each element is tied to a docuid and a uid.
	 */
	public class Patsymptoms{
		public String docuid, uid, diskey, disname;
		public int delflag;
		public long ctime;
	}
	/**
	 * Mostly mirrors PatientListInternalResponseBean, adding mobile, sign, uuid and the
	 * patsymptoms list, so a field change may need to be made in both classes.
	 */
	public class PatientDetailInternalResponseBean {
		public String pwd, regisid, hosname, depname,code;
		public String depkey;
		public String diskey;
		public String disname;
		public String bdocuid;
		public String hoskey;
		public String location;
		public String realpath;
		public String sign;
		public int id;
		public String uid;
		public String identifyid;
		public String sex;
		public String name;
		public String mobile;
		public String introduce;
		public long borntime;
		public String type;
		public long ctime;
		public String uuid;
		public String firstpy;
		public boolean isChecked;
		public boolean starflag;
		public List<Patsymptoms> patsymptoms;
	}
}
