/*
 * Lists weather entries in data, each with wkey, wname, two realpath fields, ctime, id and the
 * dflag status bit.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class WeatherListResponseBean extends NewBaseResponseBean {

	public List<WeatherListInternalResponseBean> data;

	public class WeatherListInternalResponseBean {
		public long ctime;
		// 状态位：0有效　１删除
		public int dflag;
		public String uurealpath;
		public int id;
		public String wkey;
		public String wname;
		public String iurealpath;
	}

}
