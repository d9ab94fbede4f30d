/*
 * Describes one service entry with seller and buyer details, long times, a status and ids.
 * CurrentServiceListResponseBean and DocChatListResponseBean both use it, so a field change here
 * affects both responses.
 */
package com.rennevan.visit.http.responseBean;

import java.io.Serializable;

public class CurrentServiceListInternalResponseBean implements Serializable {
	
	public int sid;

	public String sellerrealpath;
	
	public String sellername;
	
	public String sellerdep;
	
	public String sellerhos;
	
	public String buyername;
	
	public String buyerdep;
	
	public String buyerhos;
	
	public String buyer;

	public String buyerrealpath;

	public String buyerdis;

	public String stype;

	public String stypename;
	
	public String seller;
	
	public long sellerstime;
	
	public long buyerwtime;
	
	public int status;  //确认（0待审核，1已审核，2:已拒绝，3:已撤销，4：已退款，5：已终止，6：服务结束）

	public String content;
	
	public String statusdescs;

	public String oid;
	
	public int delflag;
	
	public long ctime;
	
	public int id;
	
	public boolean docsflag;

	public String suseruuid;
	public String buseruuid;
	/**
	 * Fixed so that adding or removing fields does not change the serialized class id on its own;
	 * keep it unless older serialized copies should be rejected.
	 */
	private static final long serialVersionUID = 667429284437830459L;
}
