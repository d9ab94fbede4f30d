/*
 * Returns the members as GroupchatMemberDetailBean items, the same type the group detail uses.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
 * 添加群成员
 */
public class GroupChatAddMemberResponseBean extends NewBaseResponseBean {

	public List<GroupchatMemberDetailBean> data;
}
