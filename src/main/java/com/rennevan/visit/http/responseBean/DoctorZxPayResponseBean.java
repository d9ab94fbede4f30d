/*
 * Holds one service payment record in data, linking a price and doc fields with a stype object and
 * a list of sdetails.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
咨询支付
 */
public class DoctorZxPayResponseBean extends NewBaseResponseBean {

	public DoctorZxPayInternalResponseBean data;

	public class DoctorZxPayInternalResponseBean {

		public String docuid;
		public long ctime;
		public String servicetype;
		public int disflag;
		public String docname;
		/**
		 * price is a float, so amounts are binary floating point and may not be exact in decimals.
		 */
		public float price;
		public int id;
		public List<DoctorZxPayInternalResponseBean2> sdetails;
		public String docrealpath;
		public DoctorZxPayInternalResponseBean1 stype;
		public int serviceid;
	}

	public class DoctorZxPayInternalResponseBean1 {
		public long ctime;
		public String type;
		public String sname;
		public String descs;
		public int id;
		public String skey;

	}

	public class DoctorZxPayInternalResponseBean2 {
		public String sannouce;
	}
}
