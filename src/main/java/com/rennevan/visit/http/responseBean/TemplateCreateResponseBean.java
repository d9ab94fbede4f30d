/*
 * Response whose data is a bare int instead of an object.
 */
package com.rennevan.visit.http.responseBean;

public class TemplateCreateResponseBean extends NewBaseResponseBean {
	public int data;
}
