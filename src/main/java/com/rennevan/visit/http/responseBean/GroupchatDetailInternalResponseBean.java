/*
 * Describes one group chat: ids, names, counts, flags and its members list;
 * GroupchatDetailResponseBean wraps it as data.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class GroupchatDetailInternalResponseBean {

	public boolean mflag;
	
	public String sid;
	
	public String muid;
	
	public List<GroupchatMemberDetailBean> members;
	
	public String name;
	
	public String mname;
	
	public int lcount;
	
	public int inviteflag;
}
