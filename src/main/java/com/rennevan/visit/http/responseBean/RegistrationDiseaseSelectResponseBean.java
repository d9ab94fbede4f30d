/*
 * List reply of diskey/disname pairs, each with an isChecked flag for its selection state.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class RegistrationDiseaseSelectResponseBean extends NewBaseResponseBean {
	public List<RegistrationDiseaseSelectInternResponseBean> data;

	public class RegistrationDiseaseSelectInternResponseBean {
		public String diskey;
		public String disname;
		public boolean isChecked;
	}
}
