/*
 * Holds one topic's detail record in data: author fields, praise and comment counts, share fields,
 * image paths and the embedded comment list, as public fields with no logic.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.bean.CommentDetailItemBean;

import java.util.List;

public class TopicSignalDetailResponseBean extends NewBaseResponseBean {

	public TopicSignalDetailBean data;
	public class TopicSignalDetailBean {
		public String utype;
		public String uname;
		public int praised;
		public String sharedrealpath;
		public String tdescs;
		public int tdetailid;
		public long ctime;
		public String uid;
		public int commentnumber;
		public int id;
		public String depkey;
		public String hoskey;
		public String sharedtitle;
		public String sharetype;
		public int praisenumber;
		/**
		 * Nothing in the class ties commentnumber to comments.size(), and a list that is never set
		 * stays null, not empty.
		 */
		public List<CommentDetailItemBean> comments;
		public List<String> imgs;
		public String realpath;
		public String shareurl;
	}
	
}
