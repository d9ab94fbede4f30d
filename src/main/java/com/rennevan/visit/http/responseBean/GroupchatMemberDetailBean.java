/*
 * Holds one member's names, ids, firstpy string and long ctime, with no base class.
 */
package com.rennevan.visit.http.responseBean;

public class GroupchatMemberDetailBean {

	public String uname;
	
	public long ctime;
	
	public String sid;
	
	public String uid;
	
	public String firstpy;
	
	public String ncname;
}
