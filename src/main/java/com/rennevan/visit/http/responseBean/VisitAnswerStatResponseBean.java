/*
 * Lists per-question answer tallies: each question in data carries its own option list with vote
 * counts.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class VisitAnswerStatResponseBean extends NewBaseResponseBean {

	public List<VisitAnswerStatInternalResponseBean> data;

	public class VisitAnswerStatInternalResponseBean {
		public String qus;// 问题内容
		public String dqus;// 问题标题
		/**
		 * Reuses the name data one level down: the outer data holds questions, and this one holds
		 * their options.
		 */
		public List<VisitAnswerStatInternalResponseBean1> data;
	}

	public class VisitAnswerStatInternalResponseBean1 {
		public int tcount;// 选项票数

		public String tip;// 选项序号

		public String content;// 选项内容

	}
}
