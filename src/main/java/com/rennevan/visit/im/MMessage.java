package com.rennevan.visit.im;

import java.io.Serializable;

/**
 * A chat message as shown. msgtype: -1 system tip, 0 text, 1 image, 2 voice. status: 0 sent,
 * 1 failed, 2 sending (or image to fetch), 3 image being fetched.
 */
public class MMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String msgId;
	public String sid;
	public String oid;
	public String stype;
	public String sender;
	public String reciver;
	public String srealpath;
	public String content;
	public int msgtype;
	public int status;
	public long ctime;
	public int showTime;
	public int vlength;
	public String localpath;
	public int w;
	public int h;
	public String localimagepath;
}
