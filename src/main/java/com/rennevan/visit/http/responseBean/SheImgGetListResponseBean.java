/*
 * List reply whose items each carry one realpath string.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class SheImgGetListResponseBean extends NewBaseResponseBean {
	public List<SheImgGetListInternalResponseBean> data;

	public class SheImgGetListInternalResponseBean {
		public String realpath;
	}
}
