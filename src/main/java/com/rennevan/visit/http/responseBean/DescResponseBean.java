/*
 * Wraps one descs string in data, which stays null until set.
 */
package com.rennevan.visit.http.responseBean;

/*
 * 其他描述
 */
public class DescResponseBean extends NewBaseResponseBean {

	public DescInternalResponseBean data;

	public class DescInternalResponseBean {

		public String descs;
	}
}
