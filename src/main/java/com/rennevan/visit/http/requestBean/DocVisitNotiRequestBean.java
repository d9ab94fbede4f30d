/*
 * Request bean whose sole field is the numeric fdid.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class DocVisitNotiRequestBean extends NewBaseRequestBean {
    public int fdid;
}
