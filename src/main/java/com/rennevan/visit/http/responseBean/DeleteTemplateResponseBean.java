/*
 * Here data is a bare int, so it reads 0 until set.
 */
package com.rennevan.visit.http.responseBean;

public class DeleteTemplateResponseBean extends NewBaseResponseBean {

    public int data;
}
