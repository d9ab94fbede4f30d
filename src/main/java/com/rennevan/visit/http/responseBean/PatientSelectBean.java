package com.rennevan.visit.http.responseBean;

/**
 * A disease of the patient filter and whether it is ticked.
 */
public class PatientSelectBean {
	public String disease;
	public boolean isChecked;
}
