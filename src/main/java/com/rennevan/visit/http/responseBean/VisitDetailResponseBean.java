/*
 * Wraps the list of QusBean items in data, with no logic of its own.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.bean.QusBean;

import java.util.List;

public class VisitDetailResponseBean extends NewBaseResponseBean {

	public List<QusBean> data;

}
