/*
 * Holds visit counts in data: four int counters, the fdid id and the timeup flag, which is false
 * until set.
 */
package com.rennevan.visit.http.responseBean;

public class DocVisitDetailResponseBean extends NewBaseResponseBean {

	public DocVisitDetailInternalResponseBean data;
	
	public class DocVisitDetailInternalResponseBean {
		
		public boolean timeup;
		
		public int gqcount;
		
		public int tocount;
		
		public int docount;
		
		public int ficount;
		
		public int fdid;
	}
}
