/*
 * Holds one user profile in data, covering account, hospital, department and team fields plus
 * lists of teams, habits, shake records and favorites. Team, Lhabits, ShakePoint and Favorite are
 * inner classes of the outer bean, and each of them is used only as the element type of one of
 * those lists.
 */
package com.rennevan.visit.http.responseBean;

import java.util.List;

public class UserInfoResponseBean extends NewBaseResponseBean {
	public UserInfoInternBean data;

	public class UserInfoInternBean {

		public String uuid;
		public String code;
		public long borntime;
		public String regisid;
		public String name;
		public String type;
		public String intro;
		public String sign;
		public long ctime;
		public String mobile;
		public String pwd;
		public String docposition;
		public String depname;
		public String hosname;
		public String allergy;
		public String hoskey;
		public String depkey;
		public String disname;
		//擅长
		public String hisdis;

		/**
		 * The flat teamkey, teamid and teamname sit beside teamList, whose Team entries use other
		 * field names: tkey, id and tname.
		 */
		public String teamkey;
		public String positionname;
		public int teamid;
		public int id;
		public String identifyid;
		public int verify;
		public String realpath;
		public String teamname;
		public String sex;
		public String address;
		public List<Team> teamList;
		public boolean assisflag;//是否是助理医生
		public boolean zleaderflag;//是否是主带医生
		
		public List<Lhabits> lhabits;//　患者的生活习惯
		public List<ShakePoint> shakepoint;//　患者的复诊　摇一摇信息
		public List<Favorite> favorite;

	}

	public class Team {

		public int id;
		public String tname;
		public String tkey;

	}
	
	public class Lhabits {
		
		public String lhkey;
		public String lhname;
		public int id;
		public String uid;
		/**
		 * isChecked is a primitive boolean, so an entry that never sets it reads as false.
		 */
		public boolean isChecked;
	
	}
	
	public class ShakePoint {
		
		public long ctime;
		public long dtime;
		public String uid;
		public int id;
		public String shakecontent;//　摇一摇内容
	}
	
	public class Favorite {
		public String disname;
		public String uid;
		public String diskey;
		public long ctime;
	}
}
