/*
 * Lists search results in data, each with yfkey, yfname, id, ctime and an int delflag.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class YfSearchResponseBean extends NewBaseResponseBean {

	public List<YfSearchInternalResponseBean> data;
	
	public class YfSearchInternalResponseBean{
		public long ctime;
		public String yfkey;
		public String yfname;
		public int delflag;
		public int id;
	}
}
