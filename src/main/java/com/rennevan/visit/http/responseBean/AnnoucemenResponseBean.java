/*
 * Holds one announcement as data: its title and msg strings, an int flag and the aid number.
 */
package com.rennevan.visit.http.responseBean;

/*
 * 弹出公告
 */
public class AnnoucemenResponseBean extends NewBaseResponseBean {

	public Annoucement data;
	public class Annoucement{
		public String msg;
		public int flag;
		public String title;
		public int aid;
	}
}
