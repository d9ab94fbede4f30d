/*
 * ORMLite row holding the logged-in user's account and profile fields, each read and written
 * through a plain getter and setter that does no checking or conversion.
 */
package com.rennevan.visit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in user as cached by DataCacheManager; type is "pat" or "doc".
 */
@DatabaseTable(tableName = "UserInfo")
public class UserInfo {

	/**
	 * Assigned by ORMLite when the row is inserted; no getter or setter touches it, so callers
	 * never read or set it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String uuid;
	/**
	 * Kept with uid and uuid in the same row, so clearing the cached user clears all three
	 * together.
	 */
	@DatabaseField
	private String token;
	@DatabaseField
	private String mobile;
	@DatabaseField
	private String type;
	/**
	 * A boolean column, so a freshly constructed object stores false until setAssisflag is called.
	 */
	@DatabaseField
	private boolean assisflag;
	@DatabaseField
	private String realpath;
	@DatabaseField
	private String name;
	@DatabaseField
	private String sign;
	@DatabaseField
	private String positionname;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getType() {
		return type;
	}

	/**
	 * Stores any string as given; nothing here limits it to "pat" or "doc".
	 */
	public void setType(String type) {
		this.type = type;
	}

	public boolean isAssisflag() {
		return assisflag;
	}

	public void setAssisflag(boolean assisflag) {
		this.assisflag = assisflag;
	}

	public String getRealpath() {
		return realpath;
	}

	public void setRealpath(String realpath) {
		this.realpath = realpath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPositionname() {
		return positionname;
	}

	public void setPositionname(String positionname) {
		this.positionname = positionname;
	}
}
