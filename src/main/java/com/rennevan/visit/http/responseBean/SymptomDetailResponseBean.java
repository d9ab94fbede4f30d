/*
 * List reply of symptoms, each an int id with its sname and an isChecked selection flag.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/**
 * The symptoms of one body position.
 */
public class SymptomDetailResponseBean extends NewBaseResponseBean {
	public List<SymptomDetailInternResponseBean> data;

	public class SymptomDetailInternResponseBean {
		public int id;
		public String sname;
		public boolean isChecked;
	}
}
