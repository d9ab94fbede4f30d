package com.rennevan.visit.http.responseBean;

import java.util.List;

/**
 * The words read from a prescription photo.
 */
public class SfListResponseBean extends NewBaseResponseBean {
	public List<SfListInternResponseBean> data;

	public class SfListInternResponseBean {
		public String word;
	}
}
