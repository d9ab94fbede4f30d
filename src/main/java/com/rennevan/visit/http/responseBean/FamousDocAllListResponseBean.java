/*
 * Lists doctors as data; every entry field is a string, among them docuid, realpath, hosname and
 * docpostion.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
 * 所有名医列表
 */
public class FamousDocAllListResponseBean extends NewBaseResponseBean {

	public List<FamousDocAllListInternalResponseBean> data;

	public class FamousDocAllListInternalResponseBean {

		public String realpath;

		public String docuid;

		public String sdis;

		public String fdis;

		public String docpostion;

		public String hosname;

		public String docname;

		public String hosdep;

		public String hoslevel;
	}
}
