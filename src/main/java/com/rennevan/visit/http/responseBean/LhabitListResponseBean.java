/*
 * Response whose data list reuses the Lhabits type nested in UserInfoResponseBean.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class LhabitListResponseBean extends NewBaseResponseBean {
	public List<UserInfoResponseBean.Lhabits> data;
}
