/*
 * Request bean whose sole field is the string tkey.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class PatientShareRequestBean extends NewBaseRequestBean {
    public String tkey;
}
