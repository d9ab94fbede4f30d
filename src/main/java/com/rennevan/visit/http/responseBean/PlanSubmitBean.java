/*
 * Holds two lists, yfs and jks, an int jsnumber, the texts jydes and bcsm, and the key-name pairs
 * sjkey/sjname and smkey/smname.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.http.requestBean.YfSubmitInternalBean;

import java.util.List;

/**
 * A treatment plan, sent as JSON in PlanSubmitRequestBean.plan.
 */
public class PlanSubmitBean {
	public List<YfSubmitInternalBean> yfs;
	public List<JkSubmitBean> jks;
	public int jsnumber;
	public String jydes;
	public String bcsm;
	public String sjkey;
	public String sjname;
	public String smkey;
	public String smname;
}
