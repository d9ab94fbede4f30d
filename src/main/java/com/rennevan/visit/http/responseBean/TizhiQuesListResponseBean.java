/*
 * List counterpart of QuesDetailResponseBean, holding QuesModel elements.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.bean.QuesModel;

import java.util.List;

/**
 * 问卷列表
 */
public class TizhiQuesListResponseBean extends NewBaseResponseBean {
	public List<QuesModel> data;
}
