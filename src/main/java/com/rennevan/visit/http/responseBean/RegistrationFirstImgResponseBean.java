/*
 * List reply whose items each carry a single realpath string.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class RegistrationFirstImgResponseBean extends NewBaseResponseBean {
	public List<RegistrationFirstImgInternResponseBean> data;

	public class RegistrationFirstImgInternResponseBean {
		public String realpath;
	}
}
