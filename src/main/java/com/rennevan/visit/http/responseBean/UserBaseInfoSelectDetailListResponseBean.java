/*
 * Lists simple entries in data, each only a type string, an int id and a name.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class UserBaseInfoSelectDetailListResponseBean extends NewBaseResponseBean {

	public List<UserBaseInfoSelectDetailListInternalResponseBean> data;

	public class UserBaseInfoSelectDetailListInternalResponseBean {
		public String type;
		public int id;
		public String name;
	}
}
