/*
 * Lists header entries as data, each a realpath string with a disname and diskey.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class FamousDocHeaderListResponseBean extends NewBaseResponseBean {

	public List<FamousDocHeaderInternalListResponseBean> data;

	public class FamousDocHeaderInternalListResponseBean {

		public String realpath;
		public String disname;
		public String diskey;
	}
}
