/*
 * Lists entries as data, each carrying only an int id.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
获取本次处方是否有历史处方
 */
public class HistoryListResponseBean extends NewBaseResponseBean {

	public List<HistoryListInternResponseBean> data;
	public class HistoryListInternResponseBean {

		public int id;
	}
}
