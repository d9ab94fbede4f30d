/*
 * Reply whose data is a single string rather than an object.
 */
package com.rennevan.visit.http.responseBean;

// 获取服务端公钥
public class PubKeyResponseBean extends NewBaseResponseBean {
	public String data;
}
