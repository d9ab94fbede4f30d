/*
 * Wraps a GroupchatDetailInternalResponseBean, a top-level class, as data.
 */
package com.rennevan.visit.http.responseBean;

public class GroupchatDetailResponseBean extends NewBaseResponseBean {

	public GroupchatDetailInternalResponseBean data;

}
