package com.rennevan.visit.http.responseBean;

import java.io.Serializable;

/**
 * A team invitation read from a QR code: i* the inviting doctor, a* the one invited, ldocuid the
 * team leader.
 */
public class ScanResultInfoTeamAddBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String teamkey;
	public String teamname;
	public String idocuid;
	public String idocname;
	public String irealpath;
	public String adocuid;
	public String adocname;
	public String ldocuid;
}
