/*
 * Lists visit plans as data, each with text fields, an int hday, long stime and etime values, and
 * counts.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class DocVisitListResponseBean extends NewBaseResponseBean {

	public List<DocVisitListInternalResponseBean> data;

	public class DocVisitListInternalResponseBean {
		
		public String title;

		public String type;
		
		public String realpath;
		
		public String descs;
		
		public String tname;
		
		public String sdocname;
		
		public String tdescs;
		
		public String sdescs;
		
		public int hday;
		
		public long stime;
		
		public long etime;
		
		public String progress;
		
		public int fdid;
		
		/**
		 * totalcount and finishcount are separate ints; progress is a string and is not derived
		 * from them here.
		 */
		public int totalcount;
		
		public int finishcount;

		public int status;  // 0否 1是
	}
}
