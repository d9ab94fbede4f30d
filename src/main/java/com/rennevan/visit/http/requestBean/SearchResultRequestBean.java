/*
 * Adds a stype string to the inherited skey search key.
 */
package com.rennevan.visit.http.requestBean;

public class SearchResultRequestBean extends DocSearchRequestBean {
    public String stype;
}
