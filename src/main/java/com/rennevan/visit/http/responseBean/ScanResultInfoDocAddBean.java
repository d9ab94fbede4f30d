package com.rennevan.visit.http.responseBean;

import java.io.Serializable;

/**
 * A doctor's invitation read from a QR code.
 */
public class ScanResultInfoDocAddBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String docuid;
	public String docname;
	public String drealpath;
	public String hosname;
	public String depname;
	public String diskey;
	public String disname;
}
