package com.rennevan.visit.http.responseBean;

import java.util.List;

public class NewYfSearchResponseBean extends NewBaseResponseBean {
	public List<NewYfSearchInternalResponseBean> data;

	/**
	 * Non-static inner class; id defaults to 0 and the text fields to null.
	 */
	public class NewYfSearchInternalResponseBean {
		public int id;
		public String hanzi, pinyin, szm, unit;
	}
}
