package com.rennevan.visit.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 digest of a UTF-8 string; hash() returns this object, whose toString() is the lowercase hex.
 */
public class MD5 {

	private String hex = "";

	public MD5 hash(String text) {
		hex = DigestUtils.md5Hex(text);
		return this;
	}

	@Override
	public String toString() {
		return hex;
	}
}
