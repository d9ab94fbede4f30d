/*
 * Wraps VisitTitleItemBean items in data, the same element type that TypeVisitListResponseBean
 * uses.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.bean.VisitTitleItemBean;

import java.util.List;

public class VisitTitlesResponseBean extends NewBaseResponseBean {

	public List<VisitTitleItemBean> data;

}
