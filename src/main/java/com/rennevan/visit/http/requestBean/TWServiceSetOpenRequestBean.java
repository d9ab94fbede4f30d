/*
 * Extends the close request's sid with a float price.
 */
package com.rennevan.visit.http.requestBean;

public class TWServiceSetOpenRequestBean extends TWServiceSetCloseRequestBean {
    public float price;
}
