/*
 * Lists per-user status entries in data, each holding only the infoflag string.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class UserAuthResponseBean extends NewBaseResponseBean {
	// 返回用户的认证/完善信息
	public List<UserAuthInternResponseBean> data;
	
	/**
	 * infoflag is a String, so its codes are compared as text, e.g. "2".equals(infoflag), not as
	 * numbers.
	 */
	public class UserAuthInternResponseBean {
		// 0未提交认证信息1已简单认证2已完善信息
		public String infoflag;
 
	}
}
