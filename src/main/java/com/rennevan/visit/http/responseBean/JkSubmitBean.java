/*
 * Carries a key and a name together as one submitted pair, with the same field names as Fyjk in
 * PlanResponseBean.
 */
package com.rennevan.visit.http.responseBean;

public class JkSubmitBean {
	public String jkkey;
	public String jkname;
}
