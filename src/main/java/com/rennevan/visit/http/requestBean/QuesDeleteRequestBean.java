/*
 * Request bean whose sole field, oid, names what to delete.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class QuesDeleteRequestBean extends NewBaseRequestBean {
    public String oid;
}
