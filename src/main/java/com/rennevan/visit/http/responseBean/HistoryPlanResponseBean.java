/*
 * Uses PlanResponseBean.PlanInternalResponseBean for each entry in data.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
获取历史处方
 */
public class HistoryPlanResponseBean extends NewBaseResponseBean {

	public List<PlanResponseBean.PlanInternalResponseBean> data;
}
