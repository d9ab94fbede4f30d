/*
 * Holds one filter group, identified by gxkey and gxname, with its items in yfdetails.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class YfFilterResponseBean extends NewBaseResponseBean {

	public YfFilterInternalResponseBean data;
	
	public class YfFilterInternalResponseBean{
		public String gxkey;
		public String gxname;
		/**
		 * Reuses the item type of YfItemListResponseBean, so changing that class changes this list
		 * too.
		 */
		public List<YfItemListResponseBean.YfItemListInternalResponseBean> yfdetails;
	}
	
}
