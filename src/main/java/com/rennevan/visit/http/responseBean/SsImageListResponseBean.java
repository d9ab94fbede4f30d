/*
 * List reply whose items each carry one realpath string.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class SsImageListResponseBean extends NewBaseResponseBean {
	public List<SsImageListInternalResponseBean> data;

	public class SsImageListInternalResponseBean {
		public String realpath;
	}
}
