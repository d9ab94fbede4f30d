/*
 * Describes one essay in full: data holds a Detail, a Location, a Wrealpath and lists of Tags,
 * Voices and Imgs. Each part except Detail carries an esid, and every part carries a dflag and a
 * long ctime. Imgs is also used by EssaysPicStreamResponseBean, so its fields shape that response
 * too.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

/*
随笔详情
 */
public class EssaysDetailResponseBean extends NewBaseResponseBean {

	public EssaysDetailInternalResponseBean data;

	public class EssaysDetailInternalResponseBean {
		
		public List<Tags> tags;	
		
		public List<Voices> voices;	
		
		public Location location;	
		
		public Wrealpath wrealpath;	
		
		public List<Imgs> imgs;	
		
		public Detail detail;	
		
	}
	
	public class Tags {
		public long ctime;
		public String tag;
		public int dflag;
		public int id;
		public int esid;

	}

	/**
	 * Voices holds vrealpath, srealpath and localpath side by side, with vlength as an int.
	 */
	public class Voices {
		public String vrealpath;
		public String localpath;
		public long ctime;
		public int vlength;
		public int dflag;
		public int id;
		public String srealpath;
		public int esid;
	}
	
	public class Location {
		public long ctime;
		public String thorou;
		public int dflag;
		public int id;
		public String realpath;
		public String sublcity;
		public String lname;
		public String lcity;
		public int esid;
		public String subthorou;
	}
	
	public class Wrealpath {
		public String wname;
		public long ctime;
		public String wkey;
		public String iurealpath;
		public int id;
		public int esid;
		public int dflag;
	}

	public class Imgs {
		public long ctime;
		public int dflag;
		public int id;
		public String realpath;
		public int esid;
	}
	
	/**
	 * Detail carries the date as dateydm and weekname strings next to the long ctime.
	 */
	public class Detail {
		public long ctime;
		public String content;
		public int id;
		public String dateydm;
		public String weekname;
		public String uid;
		public int dflag;
	}
	
	

}
