/*
 * Lists positions as data, each a positionname and positionkey pair, held in an ArrayList rather
 * than a List.
 */
package com.rennevan.visit.http.responseBean;

import java.util.ArrayList;

/*
职位
 */
public class DocPositionListResponseBean extends NewBaseResponseBean {

	public ArrayList<DocPositionListInternResponseBean> data;

	public class DocPositionListInternResponseBean {

		public String positionname;
		public String positionkey;
	}

}
