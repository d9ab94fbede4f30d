/*
 * Lists verification records in data, with int status, type and delete codes and no logic.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class VerifyListResponseBean extends NewBaseResponseBean {
	public List<VerifyListInternalResponseBean> data;
	
	/**
	 * The codes are plain ints, so a value outside those listed in the comments passes through
	 * unchecked.
	 */
	public class VerifyListInternalResponseBean {
		// 0草稿状态1已提交2已认证3认证未通过
		public int rzflag;
		// 认证类型1=医生执照2=工牌
		public int rztype;
		public long ctime;
		public String realpath;
		public String docuid;
		public int id;
		// 状态位：0有效　１删除
		public int dflag;
	}

}
