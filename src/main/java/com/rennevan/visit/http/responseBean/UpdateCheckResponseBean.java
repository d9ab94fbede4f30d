/*
 * Holds one update record in data: id, name, an int utype, version text, descs and url, with no
 * logic.
 */
package com.rennevan.visit.http.responseBean;

public class UpdateCheckResponseBean extends NewBaseResponseBean {
	public UpdateCheckInternResponseBean data;

	public class UpdateCheckInternResponseBean {

		public int id;
		public String name;
		public int utype;
		public String version;
		public String descs;
		public String url;
	}
}
