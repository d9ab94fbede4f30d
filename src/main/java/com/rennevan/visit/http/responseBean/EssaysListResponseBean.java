/*
 * Lists essays grouped by day: each outer entry holds a dateyd string and its own data list of
 * EssaysListInternalResponseBean1 items.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
 * 随笔
 */
public class EssaysListResponseBean extends NewBaseResponseBean {

	public List<EssaysListInternalResponseBean> data;

	public class EssaysListInternalResponseBean {

		public String dateyd;

		public List<EssaysListInternalResponseBean1> data;
	}


	/**
	 * EssaysSearchListResponseBean reuses this item type, so changes here also change search
	 * results.
	 */
	public class EssaysListInternalResponseBean1 {
		public String imgrealpath;

		public String location;

		public int vnumber;

		public String wrealpath;

		public int id;

		public String dateyd;

		public String datehm;

		public String content;

		public String weekname;

		public boolean tagflag;

		public long ctime;

		public int datedd;
	}
}
