/*
 * Request bean creating a booking from four string ids: oid, patuid, docuid and diskey.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class RegistrationCreateRequestBean extends NewBaseRequestBean {
    public String oid;
    public String patuid;
    public String docuid;
    public String diskey;
}
