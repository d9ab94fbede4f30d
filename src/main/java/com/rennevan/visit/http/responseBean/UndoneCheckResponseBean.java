/*
 * Carries its payload as a bare int in data, which reads 0 if never set.
 */
package com.rennevan.visit.http.responseBean;

public class UndoneCheckResponseBean extends NewBaseResponseBean {

	public int data;
}
