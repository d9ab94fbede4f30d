/*
 * Pairs a display name with a checked flag for one selectable entry.
 */
package com.rennevan.visit.http.responseBean;

public class JkSelectBean {
	public String jkName;
	public boolean isChecked;
}
