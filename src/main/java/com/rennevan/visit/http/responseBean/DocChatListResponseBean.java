/*
 * Reuses CurrentServiceListInternalResponseBean, so its entries share their shape with
 * CurrentServiceListResponseBean.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
 * 获取随访聊天列表
 */
public class DocChatListResponseBean extends NewBaseResponseBean {

	public List<CurrentServiceListInternalResponseBean> data;
}
