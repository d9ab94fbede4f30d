package com.rennevan.visit.http.responseBean;

import java.util.List;

/**
 * Body positions; srealpath and nrealpath are the selected and normal icons.
 */
public class SymptomPositionListResponseBean extends NewBaseResponseBean {
	public List<SymptomPositionListInternResponseBean> data;

	public class SymptomPositionListInternResponseBean {
		public int id;
		public String kname;
		public String srealpath;
		public String nrealpath;
		public boolean isChecked;
	}
}
