/*
 * Lists Serializable items in data, each with an int chid, a chtitle and several short-named text
 * fields.
 */
package com.rennevan.visit.http.responseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class YfItemListResponseBean extends NewBaseResponseBean {

	/**
	 * Declared as the concrete ArrayList, which itself implements Serializable, unlike the List
	 * type that most beans here use.
	 */
	public ArrayList<YfItemListInternalResponseBean> data;
	
	public class YfItemListInternalResponseBean implements Serializable {
		private static final long serialVersionUID = 7428861594658478848L;
		public String chpzhusu;
		public String chpkexia;
		public String chfxyzd;
		public String chfzyzd;
		public String chffjzc;
		public String chffm;
		public String finame;
		public int chid;
		public String chtitle;
	}
}
