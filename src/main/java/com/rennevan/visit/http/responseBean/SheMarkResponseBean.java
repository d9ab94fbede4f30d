package com.rennevan.visit.http.responseBean;

import java.io.Serializable;

/**
 * The tongue marking of a consultation; Serializable because its data goes into an Intent.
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
