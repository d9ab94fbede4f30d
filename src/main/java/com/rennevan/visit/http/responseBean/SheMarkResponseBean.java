package com.rennevan.visit.http.responseBean;

import java.io.Serializable;

/**
 * The tongue marking of a consultation. Serializable so its data can go into an Intent (only
 * data is written; the base fields are not).
 */
public class SheMarkResponseBean extends NewBaseResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public SheMarkInternalResponseBean data;

	public class SheMarkInternalResponseBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public SheMarkInternalResponseBean1 skind;
		public SheMarkInternalResponseBean1 tkind;
	}
}
