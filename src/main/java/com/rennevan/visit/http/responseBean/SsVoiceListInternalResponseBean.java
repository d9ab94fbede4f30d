package com.rennevan.visit.http.responseBean;

import java.io.Serializable;

/**
 * A voice note: srealpath/vrealpath on the server, localpath on the device, vlength in seconds.
 */
public class SsVoiceListInternalResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mdetailid;
	public String srealpath;
	public String vrealpath;
	public String localpath;
	public int vlength;
}
