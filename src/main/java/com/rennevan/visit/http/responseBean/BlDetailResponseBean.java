/*
 * Describes one case record's detail: data groups a Zhusudetail entry, a Tizhi result, several
 * image lists and int or boolean flags. Three of its image lists use
 * CaseDetailResponseBean.YFImgs, so changing that class reshapes them too. Every nested type is a
 * non-static inner class, so an instance can only be built with an enclosing BlDetailResponseBean.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
病例详情
 */
public class BlDetailResponseBean extends NewBaseResponseBean {

	public BlDetailInternalResponseBean data;
	public class BlDetailInternalResponseBean {

		public int rjflag;
		public Zhusudetail zhusudetail;
		public List<CaseDetailResponseBean.YFImgs> yfimgs;
		public Tizhi tizhi;
		public boolean sheyqflag;
		public int finish;// 是否结单1 是 0 否
		public List<CaseDetailResponseBean.YFImgs> blimgs;
		public List<CaseDetailResponseBean.YFImgs> shepatimgs;
		public List<CaseDetailResponseBean.YFImgs> hisimgs;
		public List<Shedocimgs> shedocimgs;
		public int wzdflag;  //是否注入稳症点 ： 0是 1有
	}

	/**
	 * Zhusudetail, Tizhi and Shedocimgs each carry mdetailid and a long ctime, the same pair the
	 * YFImgs entries hold.
	 */
	public class Zhusudetail {

		public int id;
		public String realpath;
		public int delflag;
		public String zhusu;
		public int mdetailid;
		public long ctime;
	}

	public class Tizhi {

		public int delflag;
		public String result;
		public int mdetailid;
		public long ctime;
		public int tid;
	}

	public class Shedocimgs {

		public int id;
		public int delflag;
		public int mdetailid;
		public String realpath;
		public String stype;
		public long ctime;

	}
}
