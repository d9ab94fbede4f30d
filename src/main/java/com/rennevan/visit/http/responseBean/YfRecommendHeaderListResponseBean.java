/*
 * Lists header entries in data with id, gxkey, gxname and descs; the same gxkey and gxname pair
 * also appears on YfFilterResponseBean.
 */
package com.rennevan.visit.http.responseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class YfRecommendHeaderListResponseBean extends NewBaseResponseBean {

	/**
	 * Declared as ArrayList, as in YfItemListResponseBean.
	 */
	public ArrayList<YfRecommendHeaderListInternalResponseBean> data;

	public class YfRecommendHeaderListInternalResponseBean implements Serializable {

		private static final long serialVersionUID = 8256762311630490320L;
		public int id;
		public String gxkey;
		public String gxname;
		public String descs;
	}
}
