/*
 * List reply of SheMarkInternalResponseBean1 items, the same type the marking reply holds.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class SheSelectListResponseBean extends NewBaseResponseBean {
	public List<SheMarkInternalResponseBean1> data;
}
