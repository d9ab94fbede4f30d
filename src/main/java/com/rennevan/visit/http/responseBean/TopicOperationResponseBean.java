/*
 * Response listing operations, each with naming and URL strings, a showflag, an id and a ctime.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class TopicOperationResponseBean extends NewBaseResponseBean {
	public List<TopicOperation> data;

	public class TopicOperation {
		public long ctime;
		public String cuid, oname, otype, ourl, realpath;
		public int showflag, id;
	}
}
