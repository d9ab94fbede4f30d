/*
 * Here data is the key itself as one string, not a nested object.
 */
package com.rennevan.visit.http.responseBean;

//获取病人公钥
public class CodePubKeyResponseBean extends NewBaseResponseBean {

	public String data;
}
