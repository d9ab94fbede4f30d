/*
 * Wraps a single content string in data; data stays null until something sets it.
 */
package com.rennevan.visit.http.responseBean;

/*
 * 完善个人资料-充实描述
 */
public class BaseUserInfoDescResponseBean extends NewBaseResponseBean {

	public BaseUserInfoDescInternalResponseBean data;

	public class BaseUserInfoDescInternalResponseBean {

		public String content;// 详情
	}
}
