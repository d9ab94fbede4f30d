/*
 * Wraps a list of VisitTitleItemBean items in data, the same element type that
 * VisitTitlesResponseBean uses.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.bean.VisitTitleItemBean;

import java.util.List;

public class TypeVisitListResponseBean extends NewBaseResponseBean {

	public List<VisitTitleItemBean> data;

}
