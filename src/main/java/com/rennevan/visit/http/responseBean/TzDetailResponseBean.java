/*
 * Holds one record in data: seven short-named text fields and an int finish flag that reads 0 if
 * never set, with no logic.
 */
package com.rennevan.visit.http.responseBean;

public class TzDetailResponseBean extends NewBaseResponseBean{

	public TzDetailInternalResponseBean data;
	
	public class TzDetailInternalResponseBean{
		public String bszz;
		public String yyfm;
		public String qtfm;
		public String fzbw;
		public String ttqd;
		public String yjxg;
		public String fzsj;
		public int finish;
	}
}
