/*
 * List reply of steps; each step has a title, descs, an image realpath and its own list of further
 * image paths.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/**
 * The steps of the appointment process.
 */
public class ProcessResponseBean extends NewBaseResponseBean {
	public List<ProcessItemBean> data;

	public class ProcessItemBean {
		public String title;
		public String descs;
		public String realpath;
		public List<ProcessImgBean> imgs;
	}

	public class ProcessImgBean {
		public String realpath;
	}
}
