/*
 * Response whose data bundles one record of counts, boolean flags, float prices and text fields
 * with a list of adapts entries.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class NewDocInfoResponseBean extends NewBaseResponseBean {
	public NewDocInfoInternalResponseBean data;

	public class NewDocInfoInternalResponseBean {
		public List<NewDocInfoInternalResponseBean1> adapts;
		public int jznumber, wznumber, zxsid, dhsid, tfsid, ghscount, ghtcount;
		public boolean tfflag, dhflag, zxflag, zxfreeflag, ghdflag, ghuflag,
				shareflag;
		/**
		 * These prices are floats, so a decimal amount such as 0.1 is held only approximately.
		 */
		public float zxprice, tfprice, dhprice;
		public String introduce, hosname, depname, hoslevel, docname,
				docposition, tkey, zxdetail, realpath, tfdetail, dhdetail,
				annoucement,docuid;
	}

	/**
	 * Element type of the adapts list.
	 */
	public class NewDocInfoInternalResponseBean1 {
		public String uid, diskey, disname;
		public long ctime;
		public int id;
	}
}
