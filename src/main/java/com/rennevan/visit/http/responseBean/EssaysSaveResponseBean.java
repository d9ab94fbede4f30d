/*
 * Holds a saved essay in data: essaysid as an int and the rest, including uid, tag, detail and
 * essays, as strings.
 */
package com.rennevan.visit.http.responseBean;

/*
随笔保存
 */
public class EssaysSaveResponseBean extends NewBaseResponseBean {

	public EssaysSaveInternalResponseBean data;
	
	public class EssaysSaveInternalResponseBean {
		
		public String uid;
		
		public String wkey;
		
		public String iurealpath;
		
		public String tag;
		
		public int essaysid;
		
		public String detail;
		
		public String wname;
		
		public String essays;
	}
}
