/*
 * Response whose data is one record built from two nested element types: symptom entries, used by
 * both caseUnimSymptoms and casesymptoms, and image entries in caseimgs.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/**
 * 挂号成功之后，返回的信息内容
 */
public class NotiRegistrationSymptomInfoResponseBean extends
		NewBaseResponseBean {
	public NotiRegistrationSymptomInternResponseBean data;

	public class NotiRegistrationSymptomInternResponseBean {
		public List<NotiRegstrationSymptomInfoInternResposeBean> caseUnimSymptoms;
		/**
		 * auditflag is a String here, not an int like the flags declared further down.
		 */
		public String depname, docdisuname, docrealpath, hosname, uid,
				hoslocation, descs, docuid, allergy, auditflag, oinfo;
		public List<NotiRegstrationSymptomImgInternResposeBean> caseimgs;
		public List<NotiRegstrationSymptomInfoInternResposeBean> casesymptoms;
		/**
		 * These flags are ints rather than booleans, so callers compare their values instead of
		 * testing them as true or false.
		 */
		public int id, queueflag, breakflag, cancleflag, cancleShowFlag,
				finishflag, successflag;
		public long stime, etime;
	}

	public class NotiRegstrationSymptomInfoInternResposeBean {
		public int id, symptomid, mdetailid;
		public String symptom;
	}

	public class NotiRegstrationSymptomImgInternResposeBean {
		public int id, mdetailid;
		public String realpath;
		public long ctime;
	}
}
