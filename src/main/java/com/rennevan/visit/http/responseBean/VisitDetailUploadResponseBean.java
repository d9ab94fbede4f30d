/*
 * Holds a list of image path strings under data.imgs, wrapped in one object.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class VisitDetailUploadResponseBean extends NewBaseResponseBean {

	public VisitDetailUploadItemBean data;
	
	public class VisitDetailUploadItemBean{
		public List<String> imgs;
	}
}
