/*
 * Response whose data is one object of nine string fields, including name and type.
 */
package com.rennevan.visit.http.responseBean;

/**
 * 体质介绍
 */
public class TizhiIntroResponseBean extends NewBaseResponseBean {
	public TizhiIntroInternalResponseBean data;

	public class TizhiIntroInternalResponseBean {
		public String name, type, xltx, zttz, fbqx, xttz, cjbx, synl, qxxty;
	}
}
