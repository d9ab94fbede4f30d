/*
 * Returns search hits as flat EssaysListResponseBean.EssaysListInternalResponseBean1 items, not
 * day groups.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
 * 随笔搜索列表
 */
public class EssaysSearchListResponseBean extends NewBaseResponseBean {

	public List<EssaysListResponseBean.EssaysListInternalResponseBean1> data;
}
