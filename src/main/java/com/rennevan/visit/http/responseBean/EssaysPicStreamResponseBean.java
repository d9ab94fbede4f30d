/*
 * Lists image groups as data; each has year, month, week and day strings, an frealpath and a list
 * of EssaysDetailResponseBean.Imgs.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
随笔图片流
 */
public class EssaysPicStreamResponseBean extends NewBaseResponseBean {

	public List<EssaysPicStreamInternalResponseBean> data;

	public class EssaysPicStreamInternalResponseBean {

		public String eweek;

		public String frealpath;

		public String emonth;

		public List<EssaysDetailResponseBean.Imgs> imgs;

		public String eyear;

		public String eday;
	}

}
