/*
 * Lists doctors as data; each DoctorItemBean carries profile strings, ids, long times and an
 * ArrayList of Favorite entries.
 */
package com.rennevan.visit.http.responseBean;

import java.util.ArrayList;
import java.util.List;

/*
获取医生
 */
public class DoctorListResponseBean extends NewBaseResponseBean {

	public List<DoctorItemBean> data;
	public class DoctorItemBean {

		public String identifyid;
		public String name;
		public ArrayList<Favorite> favorite;
		public int verify;
		public long borntime;
		public String type;
		public String uid;
		public String pwd;
		public String realpath;
		public String depname;
		public long ctime;
		public int id;
		public String docposition;
		public String positionname;
		public String depkey;
		public String sex;
		public String code;
		public String hoskey;
	}

	/**
	 * Favorite entries hang off DoctorItemBean.favorite and hold disname, diskey, uid and ctime;
	 * that list is null until set.
	 */
	public class Favorite {
		public String disname;
		public String diskey;
		public String uid;
		public long ctime;
	}
}
