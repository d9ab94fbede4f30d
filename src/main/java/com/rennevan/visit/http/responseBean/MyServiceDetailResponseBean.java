/*
 * Response whose data is one service record with flags oflag and freeflag, a float price, a
 * numeric sid and sname.
 */
package com.rennevan.visit.http.responseBean;

import java.io.Serializable;

public class MyServiceDetailResponseBean extends NewBaseResponseBean {
	public MyServiceDetailInternalResponseBean data;

	public class MyServiceDetailInternalResponseBean implements Serializable{
		private static final long serialVersionUID = 7044347885769058936L;
		public boolean oflag, freeflag;
		public float price;
		public int sid;
		public String sname;
	}
}
