/*
 * Response whose data is one plan record composed of static nested parts: single objects such as
 * upinfo, fysm and fysj, and lists such as fyjk, yfs and yfimgs. Every nested class is static and
 * Serializable, so its parts can be created and passed around without an outer instance.
 */
package com.rennevan.visit.http.responseBean;

import java.io.Serializable;
import java.util.List;

public class PlanResponseBean extends NewBaseResponseBean {

	public PlanInternalResponseBean data;

	/**
	 * Only this class declares a serialVersionUID; the other nested classes get one computed from
	 * their shape, so changing their fields stops older serialized copies from being read.
	 */
	public static class PlanInternalResponseBean implements Serializable {


		private static final long serialVersionUID = 3716108375680111510L;
		public int finish;
		public long finishtime;
		public Upinfo upinfo;
		public List<Fyjk> fyjk;
		public Fysm fysm;
		/**
		 * The field yfjf has type Jysm and fybc has type Bcsm, so field names and type names do
		 * not match one to one.
		 */
		public Jysm yfjf;
		public Bcsm fybc;
		public Fysj fysj;
		public List<Yfs> yfs;
		public List<YFImgs> yfimgs;
		public Yfjs yfjs;
	}

	public static class Yfjs implements Serializable {
		public int id,mdetailid, jsnumber ;
		public long ctime ;
		public int delflag ;
	}
	public static class  Fyjk implements Serializable {
		public int id,mdetailid ;
		public long ctime ;
		public String jkkey ;
		public String jkname ;
		public int delflag ;
	}
	public static class  Jysm implements Serializable {
		/**
		 * Starts as an empty string rather than null when no value is assigned; the same holds for
		 * bcdes in Bcsm.
		 */
		public String jfdes ="";
		public int id,mdetailid ;
		public long ctime ;
		public int delflag ;
	}
	public static class  Bcsm implements Serializable {
		public String bcdes ="";
		public int id,mdetailid ;
		public long ctime ;
		public int delflag ;
	}
	public static class  Fysm implements Serializable {
		public String smkey,smname ;
		public int id,mdetailid ;
		public long ctime ;
		public int delflag ;
	}
	public static class  Fysj implements Serializable {
		public String  sjkey,sjname ;
		public int id,mdetailid ;
		public long ctime ;
		public int delflag ;
	}



	public static class Upinfo implements Serializable {
		public String diskey, disname, hoskey, hosname, realpath, location,
				name, code, uid, regisid, pwd, introduce, identifyid, sex,
				type, depname,depkey, ctime;
		public long borntime;
		public int id;
	}

	public static class Yfs implements Serializable {
		public int id, mdetailid, yfid, yfgram, delflag;
		public String yfkey, yfname, yfunit;
		public long ctime;

	}

	public static class YFImgs implements Serializable {
		public int id, mdetailid, delflag;
		public long ctime;
		public String realpath;
	}
}
